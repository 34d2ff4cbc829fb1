package com.lorririx.newsvideo.fragment.task.view.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorririx.newsvideo.fragment.task.model.TaskItem;

/**
 * A row of the task page; this base shows nothing (the row of an unknown type).
 */
public class BaseTaskHolder extends RecyclerView.ViewHolder {
    /**
     * Subclasses use the context for strings and click reports.
     */
    protected final Context context;

    public BaseTaskHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
    }

    /**
     * Does nothing here; each subclass fills its own views from the task.
     */
    public void bind(TaskItem task) {
    }
}

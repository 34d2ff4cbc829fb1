/*
 * Shows a group title row. The item view itself must be a TextView, bind puts the TaskItem's title
 * into it, and the row takes no clicks.
 */
package com.lorririx.newsvideo.fragment.task.view.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorririx.newsvideo.fragment.task.model.TaskItem;

/**
 * The title of a group of tasks.
 */
public final class GroupTitleHolder extends BaseTaskHolder {

    public GroupTitleHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    public void bind(TaskItem task) {
        ((TextView) itemView).setText(task.getTitle());
    }
}

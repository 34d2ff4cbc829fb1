/*
 * Renders the task page list, choosing a row layout and holder from each TaskItem's type code: 10
 * asset, 20 group title, 30 task, 40 banner, anything else an empty placeholder. TaskFragment
 * replaces the tasks list directly and calls notifyDataSetChanged. Binding is delegated to each
 * holder's bind method, and any exception is logged so one bad row does not stop the list.
 */
package com.lorririx.newsvideo.fragment.task.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorririx.common.util.Logger;
import com.lorririx.newsvideo.R;
import com.lorririx.newsvideo.fragment.task.model.TaskItem;
import com.lorririx.newsvideo.fragment.task.view.holder.AssetHolder;
import com.lorririx.newsvideo.fragment.task.view.holder.BannerHolder;
import com.lorririx.newsvideo.fragment.task.view.holder.BaseTaskHolder;
import com.lorririx.newsvideo.fragment.task.view.holder.GroupTitleHolder;
import com.lorririx.newsvideo.fragment.task.view.holder.TaskItemHolder;

import java.util.ArrayList;
import java.util.List;

public final class TaskPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Only task item holders receive this view, so their actions can reach the fragment.
     */
    private TaskView listener;

    /**
     * Package-private so TaskFragment can swap it and test it; it may be set to null, which
     * getItemCount treats as empty.
     */
    List<TaskItem> tasks = new ArrayList<>();

    public TaskPageAdapter(Context context, TaskView taskView) {
        this.context = context;
        this.listener = taskView;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the other methods are never asked for positions in
        // it.
        return this.tasks == null ? 0 : this.tasks.size();
    }

    @Override
    public int getItemViewType(int position) {
        TaskItem item = this.tasks.get(position);
        // A null item falls back to the base adapter's type, which is 0, and so gets the
        // placeholder holder.
        return item != null ? item.getType() : super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView;
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 10:
                contentView = LayoutInflater.from(this.context).inflate(R.layout.uesr_asset, parent, false);
                holder = new AssetHolder(this.context, contentView);
                // The holder is stored as the view's tag so code holding only the view can find
                // its holder; the placeholder is not tagged.
                contentView.setTag(holder);
                break;
            case 20:
                contentView = LayoutInflater.from(this.context).inflate(R.layout.task_group_title, parent, false);
                holder = new GroupTitleHolder(this.context, contentView);
                contentView.setTag(holder);
                break;
            case 30:
                contentView = LayoutInflater.from(this.context).inflate(R.layout.task_item, parent, false);
                holder = new TaskItemHolder(this.context, contentView, this.listener);
                contentView.setTag(holder);
                break;
            case 40:
                contentView = LayoutInflater.from(this.context).inflate(R.layout.task_banner, parent, false);
                holder = new BannerHolder(this.context, contentView);
                contentView.setTag(holder);
                break;
            default:
                // Unknown view types get an empty placeholder holder
                contentView = new TextView(this.context);
                holder = new BaseTaskHolder(this.context, contentView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This cast relies on every holder from onCreateViewHolder being a BaseTaskHolder, and it
        // sits outside the try block.
        BaseTaskHolder taskHolder = (BaseTaskHolder) holder;
        try {
            TaskItem task = this.tasks.get(position);
            taskHolder.bind(task);
        } catch (Exception e) {
            Logger.error("TaskPageAdapter", "onLayout Error: " + e.toString() + "for holder: " + holder.getClass().getSimpleName());
        }
    }
}

package com.lorririx.newsvideo.fragment.task.view.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorririx.newsvideo.R;
import com.lorririx.newsvideo.common.util.ClickStats;
import com.lorririx.newsvideo.fragment.task.model.TaskItem;
import com.lorririx.newsvideo.fragment.task.view.TaskView;

/**
 * A task: its title, description and reward; a tap on a task not done yet opens its page. The
 * WeChat bind task (page 104) first tells the task page that a bind is on its way.
 */
public final class TaskItemHolder extends BaseTaskHolder {
    private final TaskView listener;
    private final TextView title;
    private final TextView desc;
    private final TextView reward;
    private final TextView action;

    public TaskItemHolder(Context context, View itemView, TaskView listener) {
        super(context, itemView);
        this.listener = listener;
        title = (TextView) itemView.findViewById(R.id.task_title);
        desc = (TextView) itemView.findViewById(R.id.task_desc);
        reward = (TextView) itemView.findViewById(R.id.task_reward);
        action = (TextView) itemView.findViewById(R.id.task_action);
    }

    @Override
    public void bind(final TaskItem task) {
        title.setText(task.getTitle());
        desc.setText(task.getDesc());
        // The task_reward string takes the reward as its one argument.
        reward.setText(context.getString(R.string.task_reward, task.getReward()));
        action.setText(task.isDone() ? R.string.task_done : R.string.task_todo);
        action.setEnabled(!task.isDone());
        // The listener is cleared for a done task: the holder is recycled, and a done row must not
        // keep the listener of an earlier to-do task.
        itemView.setOnClickListener(task.isDone() ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the report that opens the bind page, so the task page
                // already knows about the bind.
                if ("104".equals(task.getGoid())) {
                    listener.setBindingWx(true);
                }
                ClickStats.report(context, task.getGotype(), task.getGoid(), "task");
            }
        });
    }
}

/*
 * Binds a type-10 row: the golds and money strings from the TaskItem go into two TextViews that
 * the constructor finds once.
 */
package com.lorririx.newsvideo.fragment.task.view.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorririx.newsvideo.R;
import com.lorririx.newsvideo.fragment.task.model.TaskItem;

/**
 * The user's golds and balance above the tasks.
 */
public final class AssetHolder extends BaseTaskHolder {
    private final TextView golds;
    private final TextView money;

    public AssetHolder(Context context, View itemView) {
        super(context, itemView);
        golds = (TextView) itemView.findViewById(R.id.asset_golds);
        money = (TextView) itemView.findViewById(R.id.asset_money);
    }

    @Override
    public void bind(TaskItem task) {
        // The strings are shown exactly as sent, with no formatting; a null value shows as empty.
        golds.setText(task.getGolds());
        money.setText(task.getMoney());
    }
}

/*
 * Binds a banner row whose whole item view is a TextView. bind sets the title and a click that
 * passes gotype, goid and the source "task" to ClickStats.report.
 */
package com.lorririx.newsvideo.fragment.task.view.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorririx.newsvideo.common.util.ClickStats;
import com.lorririx.newsvideo.fragment.task.model.TaskItem;

/**
 * A banner between the tasks; a tap opens its page.
 */
public final class BannerHolder extends BaseTaskHolder {

    public BannerHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    public void bind(final TaskItem task) {
        ((TextView) itemView).setText(task.getTitle());
        // The listener is replaced on every bind, so a recycled holder opens the page of the item
        // it now shows, not the item it showed before.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickStats.report(context, task.getGotype(), task.getGoid(), "task");
            }
        });
    }
}

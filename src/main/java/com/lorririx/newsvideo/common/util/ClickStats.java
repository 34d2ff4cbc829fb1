package com.lorririx.newsvideo.common.util;

import android.content.Context;

import com.lorririx.newsvideo.statistics.ClickStatistic;

/**
 * Reports a click on an entry (gotype and id) on a page.
 */
public final class ClickStats {

    public static void report(Context context, String gotype, String id, String from) {
        ClickStatistic.reportClickWithTitle(context, gotype + "_" + id, from);
    }
}

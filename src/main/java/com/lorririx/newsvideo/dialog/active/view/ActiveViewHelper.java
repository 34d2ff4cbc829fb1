package com.lorririx.newsvideo.dialog.active.view;

import android.content.Context;

import com.lorririx.newsvideo.dialog.active.model.bean.ActiveBean;
import com.lorririx.newsvideo.dialog.active.model.bean.PageActiveBean;

import java.util.HashMap;

/**
 * Each page asks for its banner once while the app runs: the pages that asked are kept for the
 * running app.
 */
public final class ActiveViewHelper {
    private static Context app;
    private static PageActiveBean pages;

    /**
     * Synchronized so the record is made once, even when it is first asked for from two threads.
     */
    private static synchronized PageActiveBean pages(Context context) {
        // Starts the record over when it is first used, or when the application context differs
        // from the one seen before.
        if (pages == null || app != context.getApplicationContext()) {
            app = context.getApplicationContext();
            pages = new PageActiveBean();
            pages.setPageShowedMap(new HashMap<String, Boolean>());
        }
        return pages;
    }

    public static boolean isShown(ActiveConstants.ActivePageType type, Context context) {
        // A page never marked has no entry, and that null counts as not shown.
        return Boolean.TRUE.equals(pages(context).getPageShowedMap().get(type.name()));
    }

    public static void markShown(ActiveConstants.ActivePageType type, Context context) {
        pages(context).getPageShowedMap().put(type.name(), true);
    }

    /**
     * Shows the page's banner in its corner view; a null banner shows none.
     */
    public static void showActive(ActiveConstants.ActivePageType type, ActiveCornerView view, ActiveBean bean, String from) {
        // type is not used.
        view.setActive(bean, from);
    }
}

package com.lorririx.common.util;

import android.app.Activity;

import java.util.ArrayList;

/**
 * The app's open activities, oldest first; BaseActivity adds and removes itself.
 */
public final class ActivityStack {
    private static final ActivityStack instance = new ActivityStack();
    /**
     * Holds strong references until remove is called; an activity that never removes itself stays
     * listed.
     */
    private static final ArrayList<Activity> activities = new ArrayList<Activity>();

    public static ActivityStack getInstance() {
        return instance;
    }

    public static void add(Activity activity) {
        activities.add(activity);
    }

    public static void remove(Activity activity) {
        activities.remove(activity);
    }

    /**
     * The activity on top, or null when none is open.
     */
    public static Activity currentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public static void finishAll() {
        // Iterates over a copy, since finishing an activity may lead it to remove itself from the
        // list.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        // Cleared here as well, so the list is empty at once rather than after each activity's own
        // removal.
        activities.clear();
    }
}

package com.lorririx.newsvideo.dialog.reward;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The store of the day's reward counts: "startDate" (the day they are for)
 * and, under each action, how many more rewards it may get that day.
 */
public final class RewardCounts {
    private final SharedPreferences prefs;

    private RewardCounts(Context context) {
        prefs = context.getSharedPreferences("reward_count", Context.MODE_PRIVATE);
    }

    public static RewardCounts getInstance(Context context) {
        // A new wrapper on each call; all of them share the one "reward_count" preferences file.
        return new RewardCounts(context);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply() writes in the background, but a read right after already sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    public void clear() {
        prefs.edit().clear().apply();
    }
}

package com.lorririx.common.util;

import android.text.TextUtils;

/**
 * String checks and number parsing that never throw.
 */
public final class StringUtils {

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    /**
     * The integer in s, or 0 when s holds none.
     */
    public static int toInt(String s) {
        try {
            // Catches null and blank text as well as bad text. An out-of-range value such as
            // "3000000000" also gives 0.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long toLong(String s) {
        try {
            // Same rules as toInt for long: null, blank, bad or out-of-range text gives 0.
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * A number that may be written with a fraction ("2.5" gives 2), or 0 when s holds none.
     */
    public static int parseNumber(String s) {
        try {
            // The cast truncates toward zero, so "-2.5" gives -2. Values past the int range clamp
            // to MAX_VALUE or MIN_VALUE, "NaN" gives 0, and "1e3" gives 1000.
            return (int) Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Whether an APK download's display title names a native-ad place rather than the splash
     * screen ("logo"): those places are the ad slots of the feed pages, "from_..." names.
     */
    public static boolean isNativeAdType(String displayTitle) {
        // Null is not a native-ad place.
        return displayTitle != null && displayTitle.startsWith("from_");
    }

    /**
     * A page title as statistics send it: trimmed, and "" for none.
     */
    public static String formatTitle(String title) {
        return title == null ? "" : title.trim();
    }
}

/*
 * Sends a "display" event built from DisplayInfo fields plus freshly built common params, through
 * BaseStatistic.sendEvent.
 */
package com.lorririx.newsvideo.statistics;

import android.content.Context;

import java.util.HashMap;

/**
 * 展示统计
 */
public final class DisplayStatistic extends BaseStatistic {
    /**
     * showTime is sent as "showtime" without an underscore; the other fields use snake_case keys.
     */
    public static final class DisplayInfo{
        public String pvTitle;
        public String showTime;
        public String sectionId;
        public String uiType;
        public String cardType;
        public String orderId;
        public String aidSet;
    }
    private static HashMap<String, String> displayParams = new HashMap<String, String>();

    public static void reportDisplay(Context context, DisplayInfo displayInfo) {
        buildCommonParams(context);
        // displayParams is never cleared, but every call writes the same seven keys and then the
        // same set of common keys, so each report carries only current values.
        displayParams.put("pv_title", displayInfo.pvTitle);
        displayParams.put("showtime", displayInfo.showTime);
        displayParams.put("section_id", displayInfo.sectionId);
        displayParams.put("ui_type", displayInfo.uiType);
        displayParams.put("card_type", displayInfo.cardType);
        displayParams.put("order_id", displayInfo.orderId);
        displayParams.put("aid_set", displayInfo.aidSet);
        displayParams.putAll(commonParams);
        sendEvent(context, "display", displayParams);
    }
}

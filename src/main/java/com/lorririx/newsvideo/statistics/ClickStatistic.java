/*
 * Sends "click" events. reportClick uses ClickInfo fields with click_type "1", and
 * reportClickWithTitle uses a click title and a formatted page title with click_type "2". Both
 * reuse the static clickParams map and clear it each time. They merge freshly built commonParams
 * last, so common keys overwrite same-named event keys.
 */
package com.lorririx.newsvideo.statistics;

import android.content.Context;

import com.lorririx.common.util.StringUtils;

import java.util.HashMap;

/**
 * 点击统计
 */
public final class ClickStatistic extends BaseStatistic {
    public static String currentPageTitle = "";

    private static HashMap<String, String> clickParams = new HashMap<String, String>();
    
    
    /**
     * Each field is sent under a snake_case key, for example aidSet as "aid_set"; null fields are
     * sent as null values.
     */
    public static final class ClickInfo{
        public String pvTitle;
        public String sectionId;
        public String uiType;
        public String cardType;
        public String orderId;
        public String aidSet;
    }

    public static void reportClick(Context context, ClickInfo clickInfo) {
        buildCommonParams(context);
        clickParams.clear();
        clickParams.put("pv_title", clickInfo.pvTitle);
        clickParams.put("section_id", clickInfo.sectionId);
        clickParams.put("ui_type", clickInfo.uiType);
        clickParams.put("card_type", clickInfo.cardType);
        clickParams.put("order_id", clickInfo.orderId);
        clickParams.put("aid_set", clickInfo.aidSet);
        // 标签点击
        clickParams.put("click_type", "1");
        // Merging common params after the event fields means a common key wins any clash.
        clickParams.putAll(commonParams);
        sendEvent(context, "click", clickParams);
    }
    

	/**
	 * click_type 2 marks a titled click. The page title passes through StringUtils.formatTitle,
	 * unlike reportClick.
	 */
	public static void reportClickWithTitle(Context context, String clickTitle,
			String pvTitle) {
		buildCommonParams(context);
		// Clearing is needed here because a reportClick call leaves section, card and other keys
		// that this event does not send.
		clickParams.clear();
		// 标签点击
		clickParams.put("click_type", "2");
		clickParams.put("clk_title", clickTitle);
		clickParams.put("pv_title", StringUtils.formatTitle(pvTitle));
		clickParams.putAll(commonParams);
		sendEvent(context, "click", clickParams);
	}
}

package com.lorririx.newsvideo.ad.statistics;

/**
 * 广告应答处理
 */
public final class AdResponseParser {

	/**
	 * The ad server's reply as NativeAdTask reads it ("5", "1", "", "No Add url." or the ad XML):
	 * the body trimmed, and "" when there was none.
	 */
	public static String parseResponse(String raw, int sourceType) {
		// sourceType is not read. A null body becomes "", so callers need no null check.
		return raw == null ? "" : raw.trim();
	}
}

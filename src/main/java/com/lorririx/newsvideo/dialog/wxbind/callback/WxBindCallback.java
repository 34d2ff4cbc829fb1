package com.lorririx.newsvideo.dialog.wxbind.callback;

/**
 * Exactly one of these methods is called for each bind attempt.
 */
public interface WxBindCallback {
	/**
	 * 微信绑定成功回调
     * @param golds           此次绑定奖励的金币数量，字符串
	 */
	void onSuccess(String golds);
	/**
	 * 微信绑定失败回调
	 */
	void onFailure();
}

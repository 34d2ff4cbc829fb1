package com.lorririx.newsvideo.dialog.active.model;

import com.lorririx.newsvideo.common.callback.RequestCallback;
import com.lorririx.newsvideo.dialog.active.model.bean.ActiveBean;

import java.util.HashMap;

/**
 * Fetches the activation dialog for the given request parameters.
 */
public interface ActiveModel {
	/**
	 * 获取激活弹窗
	 * @param url      请求url
	 * @param map      请求参数
	 * @param callback 请求数据回调接口
	 */
    void requestActive(String url, HashMap<String, String> map, RequestCallback<ActiveBean> callback);
}

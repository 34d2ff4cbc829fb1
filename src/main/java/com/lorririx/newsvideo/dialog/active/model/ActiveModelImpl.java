/*
 * Fetches the activation popup over HTTP and maps the JSON reply into an ActiveBean. The reply's
 * "result" object is copied field by field. optString turns absent keys into empty strings, and a
 * missing "goinfo" leaves the bean's GoInfo null. The callback receives a null bean when the body
 * is empty or has no "result" object. It gets onFailure when the body is not valid JSON or the
 * request itself fails.
 */
package com.lorririx.newsvideo.dialog.active.model;

import okhttp3.Response;

import com.lorririx.common.util.HttpClient;
import com.lorririx.common.util.HttpClient.HttpCallback;
import com.lorririx.common.util.StringUtils;
import com.lorririx.newsvideo.common.callback.RequestCallback;
import com.lorririx.newsvideo.dialog.active.model.bean.ActiveBean;
import com.lorririx.newsvideo.fragment.channel.model.bean.GoInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActiveModelImpl implements ActiveModel {

	@Override
	public final void requestActive(String url, HashMap<String, String> map, final RequestCallback<ActiveBean> callback) {
		HttpClient.request(url, map, new HttpCallback() {
			@Override
			public final void onSuccess(Response response, Object data) {
				try {
					ActiveBean bean = null;
					// Null or empty bodies skip parsing and fall through to onSuccess(null), so
					// callers must handle a null bean.
					if (data != null && !StringUtils.isEmpty(data.toString())) {
						JSONObject json = new JSONObject(data.toString());
						if (json.optJSONObject("result") != null) {
							JSONObject result = json.optJSONObject("result");
							bean = new ActiveBean();
							bean.setStatus(result.optString("status"));
							bean.setMsg(result.optString("msg"));
							bean.setRequestId(result.optString("requestid"));
							bean.setId(result.optString("id"));
							bean.setTitle(result.optString("title"));
							bean.setDescription(result.optString("description"));
							bean.setType(result.optString("type"));
							bean.setPageId(result.optString("pageid"));
							bean.setGoType(result.optString("gotype"));
							JSONObject goInfoJson = result.optJSONObject("goinfo");
							// Stays null when goinfo is absent or not an object; otherwise only
							// its id and url are kept.
							GoInfo goInfo = null;
							if (null != goInfoJson) {
								goInfo = new GoInfo();
								goInfo.setId(goInfoJson.optString("id"));
								goInfo.setUrl(goInfoJson.optString("url"));
							}
							bean.setGoInfo(goInfo);
							bean.setImg(result.optString("img"));
							bean.setShowType(result.optString("show_type"));
							bean.setShowRate(result.optString("show_rate"));
							bean.setStartTime(result.optString("start_time"));
							bean.setEndTime(result.optString("end_time"));
						}
					}
                    // Reached on every path that does not throw, including both null-bean cases
                    // above.
                    callback.onSuccess(bean);
				} catch (JSONException e) {
					// Only the JSONObject constructor can throw here, because the opt* reads
					// return defaults instead of throwing.
					callback.onFailure(e.getLocalizedMessage());
					e.printStackTrace();
				}
			}
			@Override
			public final void onFailure(Exception error) {
				// response failed
				callback.onFailure(error.getLocalizedMessage());
			}
		});
	}
}

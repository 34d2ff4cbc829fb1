/*
 * Sends the bind request with the stored token, the code taken from ddata.str1 and the common
 * parameters, then maps the reply to the callback. A status of "0" reports success with the
 * get_golds string. Any other status, or an HTTP failure, calls onFailure().
 */
package com.lorririx.newsvideo.dialog.wxbind;

import android.content.Context;

import okhttp3.Response;

import com.lorririx.common.prefs.AppPreferences;
import com.lorririx.common.util.HttpClient;
import com.lorririx.common.util.HttpClient.HttpCallback;
import com.lorririx.common.util.Logger;
import com.lorririx.common.dbus.bean.DData;
import com.lorririx.newsvideo.common.CommonParams;
import com.lorririx.newsvideo.dialog.wxbind.callback.WxBindCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class WxBinderImpl implements WxBinder {

	/** (non-Javadoc)
	 * @see com.lorririx.newsvideo.dialog.wxbind.WxBinder#bindWeixin(android.content.Context, com.lorririx.common.dbus.bean.DData, com.lorririx.newsvideo.dialog.wxbind.callback.WxBindCallback)
	 */
	@Override
	public final void bindWeixin(Context context, DData ddata, final WxBindCallback callback) {
		HashMap<String, String> map = new HashMap<String, String>();
		// An absent token is sent as an empty string rather than left out.
		String token = AppPreferences.getInstance(context).getString("token", "");
		map.put("token", token);
		// ddata must be non-null, since its str1 is read directly as the code parameter.
		map.put("code", ddata.str1);
		CommonParams.append(context, map);
		HttpClient.getInstance().request("https://api.newsapp.example/user/bindwx", map, new HttpCallback() {
			@Override
			public final void onSuccess(Response response, Object data) throws JSONException {
				// response success
				Logger.log("dev", "微信绑定请求成功，result ：" + data.toString());
				JSONObject json = new JSONObject(data.toString());
				String status = json.optString("status");
				// Unlike the opt* reads, getJSONObject throws JSONException when result is absent,
				// and that exception leaves this method before either callback method runs.
				JSONObject objResult = json.getJSONObject("result");
				String golds = objResult.optString("get_golds");
				// 绑定成功
				if ("0".equals(status)) {
					Logger.log("dev", "微信绑定成功");
					// The gold amount is passed on as a raw string, which is empty if get_golds is
					// absent.
					callback.onSuccess(golds);
					//获取金币
				} else {
					// 绑定失败
					Logger.log("dev", "微信绑定失败");
					callback.onFailure();
				}
			}
			@Override
			public final void onFailure(Exception error) {
				// response failed
				Logger.log("dev", "微信绑定失败，http请求失败");
				callback.onFailure();
			}
		});
	}

}

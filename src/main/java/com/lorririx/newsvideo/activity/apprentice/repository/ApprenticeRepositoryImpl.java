/*
 * Sends the ranking request through HttpClient, parses the JSON body by hand into an
 * ApprenticeResponse, and reports the outcome to the callback. A body without a "result" array
 * goes to onFailure with the server's msg. An exception thrown by the callback's onSuccess becomes
 * onError. A request failure also goes to onError. A null or empty body reaches neither path, so
 * no callback is invoked.
 */
package com.lorririx.newsvideo.activity.apprentice.repository;

import android.text.TextUtils;

import okhttp3.Response;

import com.lorririx.common.util.HttpClient;
import com.lorririx.common.util.Logger;
import com.lorririx.newsvideo.activity.apprentice.repository.model.ApprenticeResponse;
import com.lorririx.newsvideo.activity.apprentice.repository.model.ApprenticeResponse.ApprenticeItem;
import com.lorririx.newsvideo.common.callback.RequestCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApprenticeRepositoryImpl implements ApprenticeRepository {

  @Override
  public final void fetchApprentices(String url, HashMap<String, String> params,
      final RequestCallback<ApprenticeResponse> callback) {
    HttpClient.request(url, params, new HttpClient.HttpCallback() {
      @Override
      public final void onSuccess(Response response, Object data) throws JSONException {
        // Both checks below test the same text, so only the outer one can skip parsing.
        if (data != null && !TextUtils.isEmpty(data.toString())) {
          String responseString = data.toString();
          ApprenticeResponse tuDiInfo = null;
          if (!TextUtils.isEmpty(responseString)) {
            //使用JSONObject解析
            JSONObject infoObj = new JSONObject(responseString);
            // optJSONArray returns null both when "result" is missing and when it is not an array.
            JSONArray listArray = infoObj.optJSONArray("result");
            // optString yields "" for a missing key, so these fields are never null.
            String status = infoObj.optString("status");
            String msg = infoObj.optString("msg");
            String requestid = infoObj.optString("requestid");
            String screen = infoObj.optString("screen");
            String count = infoObj.optString("count");
            String finish = infoObj.optString("finish");
            if (listArray == null) {
              // A failure status (such as a lapsed login) comes without a result array.
              callback.onFailure(msg);
              return;
            }
            List<ApprenticeItem> list = new ArrayList<>(listArray.length());
            tuDiInfo = new ApprenticeResponse();
            tuDiInfo.status = status;
            tuDiInfo.msg = msg;
            tuDiInfo.requestId = requestid;
            tuDiInfo.screen = screen;
            tuDiInfo.count = count;
            tuDiInfo.finish = finish;
            JSONObject obj;
            for (int i = 0; i < listArray.length(); i++) {
              obj = listArray.optJSONObject(i);
              // Entries that are not objects are skipped. Example: a 3-element array holding one
              // number yields 2 items.
              if (obj != null) {
                ApprenticeItem item = new ApprenticeItem();
                String userName = obj.optString("username");
                String headerImage = obj.optString("userimg");
                String contribute = obj.optString("devote_golds");
                item.userImg = headerImage;
                item.username = userName;
                item.devoteGolds = contribute;
                list.add(item);
              }
            }
            tuDiInfo.result = list;
          }
          // Logs the parsed response under the tag "devuser".
          Logger.log("devuser", tuDiInfo.toString());
          // Errors raised while the view handles the data are turned into onError with the
          // exception's message.
          try {
            callback.onSuccess(tuDiInfo);
          } catch (Exception e) {
            callback.onError(e.getLocalizedMessage());
            e.printStackTrace();
          }
        }
      }

      @Override
      public final void onFailure(Exception e) {
        callback.onError(e.getLocalizedMessage());
      }
    });
  }
}

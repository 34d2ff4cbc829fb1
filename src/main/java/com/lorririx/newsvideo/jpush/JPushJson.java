/*
 * Turns the JSON text of a custom push message into JPushMessageBean objects. parseJsonForList
 * reads the top-level "result" array and passes each object element to parseJsonForObject. That
 * method copies the string fields, plus an optional nested "goinfo" object, into a bean. Both
 * methods signal failure by returning null rather than throwing.
 */
package com.lorririx.newsvideo.jpush;

import android.text.TextUtils;

import com.lorririx.newsvideo.fragment.channel.model.bean.GoInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JPushJson {

    /**
     * 解析极光推送来的消息数组实体类为集合，返回消息对象实体bean集合
     */
    public static ArrayList<JPushMessageBean> parseJsonForList(String jsonStr) {
        // Returns null, not an empty list, for empty input, a missing or empty "result" array, or
        // malformed JSON, so callers must check for null.
        ArrayList<JPushMessageBean> pushMessageBeanList = null;
        if (TextUtils.isEmpty(jsonStr)) {
            return pushMessageBeanList;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // 解析成消息数组实体对象
            JSONArray array = jsonObject.optJSONArray("result");
            if (array != null && array.length() != 0) {
                int size = array.length();
                pushMessageBeanList = new ArrayList<JPushMessageBean>(size);
                for (int i = 0; i < size; i++) {
                    // Elements that are not JSON objects, such as numbers or strings, are skipped,
                    // so the list can be shorter than the array.
                    if (array.get(i) instanceof JSONObject) {
                        // 解析成消息实体bean对象
                        JPushMessageBean pushMessageBean = parseJsonForObject((JSONObject) array.get(i));
                        if (pushMessageBean != null) {
                            pushMessageBeanList.add(pushMessageBean);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // One failure anywhere discards the beans already parsed from earlier elements.
            pushMessageBeanList = null;
        }
        return pushMessageBeanList;
    }

    /**
     * 解析成消息实体对象，返回消息实体类bean对象
     */
    public static JPushMessageBean parseJsonForObject(JSONObject jsonObject) {
        JPushMessageBean pushMessageBean = null;
        if (jsonObject == null) {
            return pushMessageBean;
        }
        try {
            pushMessageBean = new JPushMessageBean();
            // optString gives an empty string for a missing key, so absent fields become "" rather
            // than null.
            pushMessageBean.setId(jsonObject.optString("id"));
            pushMessageBean.setRel_id(jsonObject.optString("rel_id"));
            pushMessageBean.setType(jsonObject.optString("type"));
            pushMessageBean.setTitle(jsonObject.optString("title"));
            pushMessageBean.setDesc(jsonObject.optString("desc"));
            pushMessageBean.setGotype(jsonObject.optString("gotype"));
            pushMessageBean.setPublish_at(jsonObject.optString("publish_at"));
            pushMessageBean.setExpires_at(jsonObject.optString("expires_at"));
            // goinfo stays null on the bean when the key is missing or its value is not an object.
            JSONObject goInfoObject = jsonObject.optJSONObject("goinfo");
            if (goInfoObject != null) {
                GoInfo goInfo = new GoInfo();
                goInfo.setId(goInfoObject.optString("id"));
                goInfo.setUrl(goInfoObject.optString("url"));
                pushMessageBean.setGoinfo(goInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            pushMessageBean = null;
        }
        return pushMessageBean;
    }
}

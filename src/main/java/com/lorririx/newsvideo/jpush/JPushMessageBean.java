/*
 * Holds one push message as parsed from JSON, with every field kept as a string, plus an optional
 * GoInfo target. Three PushMessage overrides supply a notification's title, its body text (desc)
 * and a numeric id. The class is Serializable, and JPushReceiver also turns it into JSON with Gson
 * when it builds the notification intent.
 */
package com.lorririx.newsvideo.jpush;

import com.lorririx.common.util.StringUtils;
import com.lorririx.newsvideo.common.push.PushMessage;
import com.lorririx.newsvideo.fragment.channel.model.bean.GoInfo;

import java.io.Serializable;

public class JPushMessageBean extends PushMessage implements Serializable {

    private String id;
    private String title;
    private String desc;//通知栏显示的内容
    private String type;
    private String gotype;
    /**
     * Expiry as a count of seconds in text form; JPushSwitch.isMessageValid compares it with the
     * current time in seconds and rejects a message whose value is empty.
     */
    private String expires_at;
    private GoInfo goinfo;
    private String status;
    private String interval;
    private String msg;
    private String rel_id;
    private String publish_at;
    
    public String getDesc() {
        return desc;
    }

    public String getExpires_at() {
        return expires_at;
    }

    public GoInfo getGoinfo() {
        return goinfo;
    }

    public String getGotype() {
        return gotype;
    }

    public String getId() {
        return id;
    }
    
    public String getInterval() {
        return interval;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String getNotifyContent() {
        // The notification body is the desc field, not msg.
        return desc;
    }

    /**
     * 通知栏标识
     */
    @Override
    public int getNotifyId() {
        // The string id is converted through StringUtils.toInt, so messages whose ids convert to
        // the same int share one notification id.
        return StringUtils.toInt(id);
    }
    
    @Override
    public String getNotifyTitle() {
        return title;
    }

    public String getPublish_at() {
        return publish_at;
    }

    public String getRel_id() {
        return rel_id;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setExpires_at(String expires_at) {
        this.expires_at = expires_at;
    }

    public void setGoinfo(GoInfo goinfo) {
        this.goinfo = goinfo;
    }

    public void setGotype(String gotype) {
        this.gotype = gotype;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setPublish_at(String publish_at) {
        this.publish_at = publish_at;
    }

    public void setRel_id(String rel_id) {
        this.rel_id = rel_id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

}

/*
 * Serializable holder for one activation popup as parsed by ActiveModelImpl, plus two fields that
 * are kept locally and not read from the reply. Every server field, including the rate and time
 * values, is stored as the raw string from the JSON. Any numeric or date meaning is worked out
 * wherever the bean is read.
 */
package com.lorririx.newsvideo.dialog.active.model.bean;

import com.lorririx.newsvideo.fragment.channel.model.bean.GoInfo;

import java.io.Serializable;

/**
 * 激活弹窗实体类
 */
public class ActiveBean implements Serializable {

    /**
     * Raw status string from the reply's result object; ActiveModelImpl stores an empty string
     * when the key is absent.
     */
    private String status;
    private String msg; //提示信息
    private String requestId;
    private String id;
    private String title; //标题
    private String description; //描述
    private String type; //类型
    private String pageId; //页面id
    private String goType; //跳转类型
    /**
     * Null when the reply has no goinfo object; otherwise holds that object's id and url strings.
     */
    private GoInfo goInfo; //跳转信息
    private String img; //图片url
    private String showType; //展示类型
    /**
     * Kept as a string exactly as received; nothing here parses or range-checks it.
     */
    private String showRate;
    /**
     * Start and end times stay unparsed strings; an absent key gives an empty string, not null,
     * when the bean is built by ActiveModelImpl.
     */
    private String startTime; //开始时间
    private String endTime; //结束时间
    /*********** 以下字段为本地使用字段 ***********/
    /**
     * 已展示时间
     */
    private long lostShowTime;
    /**
     * 当此请求已成功展示次数
     */
    private int showedTimes;

    public String getDescription() {
        return description;
    }

    public String getEndTime() {
        return endTime;
    }

    public GoInfo getGoInfo() {
        return goInfo;
    }

    public String getGoType() {
        return goType;
    }

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    /**
     * Local bookkeeping value that ActiveModelImpl never sets, so a freshly parsed bean holds 0
     * here until setLostShowTime is called.
     */
    public long getLostShowTime() {
        return lostShowTime;
    }

    public String getMsg() {
        return msg;
    }

    public String getPageId() {
        return pageId;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getShowRate() {
        return showRate;
    }

    public String getShowType() {
        return showType;
    }

    /**
     * Local counter that is 0 in a freshly parsed bean; only setShowedTimes changes it.
     */
    public int getShowedTimes() {
        return showedTimes;
    }

    public String getStartTime() {
        return startTime;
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

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setGoInfo(GoInfo goInfo) {
        this.goInfo = goInfo;
    }

    public void setGoType(String goType) {
        this.goType = goType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setLostShowTime(long lostShowTime) {
        this.lostShowTime = lostShowTime;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setShowRate(String showRate) {
        this.showRate = showRate;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    public void setShowedTimes(int showedTimes) {
        this.showedTimes = showedTimes;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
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

package com.lorririx.newsvideo.fragment.channel.model.bean;

/**
 * 频道: its page id and title, with the status, msg and requestid of the reply it came in.
 */
public class ChannelBean {
    /**
     * status, msg, requestId and pageId are only set; title is the one field read back.
     */
    private String status;
    private String msg;
    private String requestId;
    private String pageId;
    private String title;

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

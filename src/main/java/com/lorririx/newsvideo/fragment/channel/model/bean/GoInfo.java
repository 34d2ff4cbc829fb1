package com.lorririx.newsvideo.fragment.channel.model.bean;

import java.io.Serializable;

/**
 * 跳转信息: the id of an app page, or the url of a web page.
 */
public class GoInfo implements Serializable {
    /**
     * When url is non-empty, ClickStats opens it, and the id only names the click.
     */
    private String id;
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

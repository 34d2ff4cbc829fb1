/*
 * Serializable container for three string-keyed maps: one maps each key to a list of ActiveBean,
 * and two map keys to Boolean flags. All three start null and are only replaced whole through the
 * setters. The getters return the map references themselves, so callers that change a returned map
 * change this bean's state.
 */
package com.lorririx.newsvideo.dialog.active.model.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 页面激活弹窗实体类
 */
public class PageActiveBean implements Serializable {
    private HashMap<String, ArrayList<ActiveBean>> pageActiveMap;
    private HashMap<String, Boolean> pageRequestedMap;
    private HashMap<String, Boolean> pageShowedMap;

    public HashMap<String, ArrayList<ActiveBean>> getPageActiveMap() {
        return pageActiveMap;
    }

    public HashMap<String, Boolean> getPageRequestedMap() {
        return pageRequestedMap;
    }

    public HashMap<String, Boolean> getPageShowedMap() {
        return pageShowedMap;
    }

    public void setPageActiveMap(HashMap<String, ArrayList<ActiveBean>> pageActiveMap) {
        this.pageActiveMap = pageActiveMap;
    }

    public void setPageRequestedMap(HashMap<String, Boolean> pageRequestedMap) {
        this.pageRequestedMap = pageRequestedMap;
    }

    public void setPageShowedMap(HashMap<String, Boolean> pageShowedMap) {
        this.pageShowedMap = pageShowedMap;
    }
}

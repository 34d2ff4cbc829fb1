package com.lorririx.newsvideo.fragment.channel.model.bean;

import java.util.List;

/**
 * A group of the channel feed: its id, its layout type and the cards it holds (an ad slot gets
 * one NativeAdCard, posted on DBus port 8 when it is ready).
 */
public class GroupCard {
    private int id;
    private int baseType;
    /**
     * Typed List<?>, so callers of the getter can read elements but cannot add any, and must cast
     * what they read.
     */
    private List<?> secReqContents;

    public int getId() {
        return id;
    }

    public int getBaseType() {
        return baseType;
    }

    public void setBaseType(int baseType) {
        this.baseType = baseType;
    }

    public List<?> getSecReqContents() {
        return secReqContents;
    }

    public void setSecReqContents(List<?> secReqContents) {
        this.secReqContents = secReqContents;
    }
}

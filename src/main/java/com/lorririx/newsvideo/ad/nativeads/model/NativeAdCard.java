package com.lorririx.newsvideo.ad.nativeads.model;

import java.util.List;

/**
 * The feed card of an ad slot: its title, its one or two ads and their layout type (2010 two small
 * pictures, 2011 one large, 2013 three pictures, 2014 video); loaded once a GDT ad fills it.
 */
public class NativeAdCard {
    public List<AdInfo> adList;
    public String title;
    public boolean loaded;
    /**
     * 0 until set, and 0 is none of the layout types.
     */
    private int baseType;

    public int getBaseType() {
        return baseType;
    }

    public void setBaseType(int baseType) {
        this.baseType = baseType;
    }
}

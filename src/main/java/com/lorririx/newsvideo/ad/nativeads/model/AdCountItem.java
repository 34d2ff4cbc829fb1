package com.lorririx.newsvideo.ad.nativeads.model;

/**
 * One monitoring link of an ad (pv, mpv, click, mclick): its URL, priority and time.
 */
public class AdCountItem {
    public String url;
    public int priority;
    public int time;
}

package com.lorririx.newsvideo.activity.takemoney.bean;

/**
 * A past withdrawal: its id (pages are asked for by the last id), amount in yuan, time in
 * seconds and state; noMoreData is "1" when the page holding it is the last.
 */
public class TiXianItem {
    public String id;
    public String money;
    public String addTime;
    public String state;
    /**
     * Copied from the page's "finish", so every item of one page holds the same value.
     */
    public String noMoreData;
}

package com.lorririx.newsvideo.activity.takemoney.bean;

/**
 * A preset withdrawal amount, in yuan.
 */
public class AmountItem {
    /**
     * Kept as the server's string and shown with "元" appended, e.g. "10" as "10元".
     */
    public String amount;
}

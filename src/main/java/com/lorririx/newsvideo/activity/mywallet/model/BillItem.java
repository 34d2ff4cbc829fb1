/*
 * Holds one bill row as parsed from JSON; amount and addTime stay strings.
 */
package com.lorririx.newsvideo.activity.mywallet.model;

/**
 * 账单的条目
 *
 */
public final class BillItem {
    String id;
    public String remark;//mywallet奖励原因或兑换描述
    public String amount;//增加和减少的数量，包括金币和零钱
    public String addTime;//时间
    public int type;//mywallet兑换类型0:金币1:零钱
}

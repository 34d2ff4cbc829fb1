/*
 * Carries one page of bill items with the reply's balances and paging values; all fields except
 * items hold raw JSON strings.
 */
package com.lorririx.newsvideo.activity.mywallet.model;

import com.lorririx.newsvideo.fragment.channel.model.bean.IData;

import java.util.ArrayList;

/**
 * 账单数据
 *
 */
public final class BillRecord implements IData {
    public String finished;//当前这轮数据是否全部加载到
    public String rate;//当前汇率
    public String money;//用户总零钱余额
    public String gold;//用户总金币余额
    String yesterdayMoney;//昨日收益零钱。
    String yesterdayGold;//昨日收益金币。
    public String maxId;
    String nextToken;

    //记录列表
    public ArrayList<BillItem> items;
}

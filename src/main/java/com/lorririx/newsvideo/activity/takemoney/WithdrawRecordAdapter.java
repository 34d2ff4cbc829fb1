/*
 * Binds each past withdrawal to a row showing 提现 with its amount in 元, the time it was made and
 * its state text. The list is read on each call, so rows follow changes to it once the adapter is
 * told to refresh.
 */
package com.lorririx.newsvideo.activity.takemoney;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorririx.common.util.StringUtils;
import com.lorririx.newsvideo.R;
import com.lorririx.newsvideo.activity.takemoney.bean.TiXianItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The withdrawal history rows: amount, time and state. The list is kept by reference.
 */
public class WithdrawRecordAdapter extends BaseAdapter {
    private final List<TiXianItem> records;
    private final LayoutInflater inflater;

    public WithdrawRecordAdapter(List<TiXianItem> records, Context context) {
        this.records = records;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every bind sets all three texts, so a recycled row keeps nothing from the item it showed
        // before.
        View view = convertView != null ? convertView
                : inflater.inflate(R.layout.item_withdraw_record, parent, false);
        // addTime holds seconds as a string. StringUtils.toLong turns it into a number, and times
        // 1000 gives the milliseconds Date needs: "1500000000" becomes 1500000000000 ms, formatted
        // in the device's time zone.
        TiXianItem item = records.get(position);
        ((TextView) view.findViewById(R.id.record_money)).setText("提现" + item.money + "元");
        ((TextView) view.findViewById(R.id.record_time)).setText(new SimpleDateFormat("yyyy-MM-dd HH:mm")
                .format(new Date(StringUtils.toLong(item.addTime) * 1000)));
        ((TextView) view.findViewById(R.id.record_state)).setText(item.state);
        return view;
    }
}

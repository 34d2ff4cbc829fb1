/*
 * Shows each bill entry as a list row of description, signed amount with unit, and formatted time.
 * The constructor keeps the caller's list by reference, so rows show whatever the caller has added
 * to it once notifyDataSetChanged is called. A null list counts as zero rows. Each holder's three
 * text views are looked up once in onCreateViewHolder and only filled in onBindViewHolder.
 */
package com.lorririx.newsvideo.activity.mywallet;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorririx.newsvideo.R;
import com.lorririx.newsvideo.activity.mywallet.model.BillItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public final class BillAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private List<BillItem> records;

    public BillAdapter(List<BillItem> list, Context context) {
        this.records = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return records!= null? records.size():0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        View itemLayout = inflater.inflate(R.layout.bill_item_layout, parent, false);
        BillViewHolder vh = new BillViewHolder(itemLayout);
        vh.descriptionView = (TextView) itemLayout.findViewById(R.id.exchange_desp);
        vh.dateView = (TextView) itemLayout.findViewById(R.id.exchange_date);
        vh.changeView = (TextView) itemLayout.findViewById(R.id.exchange_change);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        BillViewHolder holder = (BillViewHolder) viewHolder;
        BillItem item = records.get(position);

        String desc = item.remark;

        // Type 0 rows use gold units and every other type uses cash units. A plus sign is added
        // unless the remark equals the exchange or withdrawal literal, e.g. a gold amount "30"
        // with any other remark shows "+30金币".
        if (item.type == 0) {//金币账单
            if ("金币兑零钱".equals(desc)) {
                holder.changeView.setText(item.amount  + "金币");
            } else {
                holder.changeView.setText("+" + item.amount   + "金币");
            }
        } else {
            if ("提现".equals(desc)) {
                holder.changeView.setText(item.amount  + "元");
            } else {
                holder.changeView.setText("+" + item.amount    + "元");
            }
        }

        // addTime is parsed as whole seconds and multiplied by 1000 for Date's milliseconds, e.g.
        // "1500000000" becomes 1500000000000 ms; text that new Long cannot parse throws
        // NumberFormatException here.
        holder.dateView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(new Long(item.addTime)*1000)));
        holder.descriptionView.setText(desc);
    }

    public final class BillViewHolder extends RecyclerView.ViewHolder {
        TextView dateView;
        TextView changeView;
        TextView descriptionView;

        public BillViewHolder(View itemView) {
            super(itemView);
        }
    }
}

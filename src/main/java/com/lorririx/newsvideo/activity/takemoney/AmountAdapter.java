/*
 * Turns a list of preset withdrawal amounts into tiles, each reading its amount followed by 元. The
 * tile whose index equals selectedPosition is drawn selected, and the mark only moves when the
 * views are bound again, such as after notifyDataSetChanged.
 */
package com.lorririx.newsvideo.activity.takemoney;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorririx.newsvideo.R;
import com.lorririx.newsvideo.activity.takemoney.bean.AmountItem;

import java.util.ArrayList;

/**
 * The preset amounts as tiles; the one at selectedPosition (-1: none) is marked.
 */
public class AmountAdapter extends BaseAdapter {
    public int selectedPosition = -1;
    private final ArrayList<AmountItem> items;
    private final LayoutInflater inflater;

    public AmountAdapter(ArrayList<AmountItem> items, Context context) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is used as it is, and the row layout must be a TextView for the cast to
        // hold.
        TextView view = (TextView) (convertView != null ? convertView
                : inflater.inflate(R.layout.item_amount, parent, false));
        view.setText(items.get(position).amount + "元");
        // This is set on every bind, to false as well as true, so a recycled tile that was marked
        // for another position loses its mark.
        view.setSelected(position == selectedPosition);
        return view;
    }
}

/*
 * Builds a horizontal row by inflating row_item_view straight into this LinearLayout. The title is
 * read once from the rowTitle XML attribute. The centre hint and the badge change at runtime
 * through the setters. The badge's visibility is the only state the row keeps, and isShowBadge
 * reads it from the view itself.
 */
package com.lorririx.newsvideo.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorririx.newsvideo.R;

/**
 * A row of the mine page: its title (attribute rowTitle), a hint in the middle, a red badge and
 * an arrow.
 */
public class RowItemView extends LinearLayout {
    private final TextView centerTitle;
    private final View badge;

    public RowItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // attachToRoot is true, so the inflated children become children of this layout, which
        // already has the orientation and gravity set above.
        LayoutInflater.from(context).inflate(R.layout.row_item_view, this, true);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RowItemView);
        ((TextView) findViewById(R.id.row_title)).setText(a.getString(R.styleable.RowItemView_rowTitle));
        // The TypedArray must not be used after recycle, so the title is read before it.
        a.recycle();
        centerTitle = (TextView) findViewById(R.id.row_center_title);
        badge = findViewById(R.id.row_badge);
    }

    public void setCenterTitle(String title) {
        centerTitle.setText(title);
    }

    public void showBadge() {
        badge.setVisibility(VISIBLE);
    }

    public boolean isShowBadge() {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both give false.
        return badge.getVisibility() == VISIBLE;
    }

    public void dismissBadge() {
        badge.setVisibility(GONE);
    }
}

/*
 * The corner view stays gone until setActive hands it a banner, and the page's show and hide calls
 * then toggle it. Tapping it reports the click and opens the banner's target through ClickStats.
 */
package com.lorririx.newsvideo.dialog.active.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lorririx.newsvideo.R;
import com.lorririx.newsvideo.common.util.ClickStats;
import com.lorririx.newsvideo.dialog.active.model.bean.ActiveBean;

/**
 * The activity banner in a page's corner: its image, shown while the page shows; a tap opens
 * the banner's target.
 */
public class ActiveCornerView extends ImageView implements View.OnClickListener {
    private ActiveBean bean;
    private String from;

    public ActiveCornerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Gone until a banner arrives, so an empty corner takes no layout space.
        setVisibility(GONE);
        setOnClickListener(this);
    }

    void setActive(ActiveBean bean, String from) {
        this.bean = bean;
        this.from = from;
        if (bean != null) {
            // The placeholder shows until the banner image loads.
            Glide.with(getContext().getApplicationContext()).load(bean.getImg()).placeholder(R.drawable.active_corner).into(this);
        }
        onPageShow();
    }

    public void onPageShow() {
        // With no banner, a page show leaves the view gone.
        setVisibility(bean == null ? GONE : VISIBLE);
    }

    public void onPageHide() {
        setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        // A gone view takes no taps, so a tap comes only after a banner is set.
        ClickStats.report(getContext(), bean.getGoType(), bean.getGoInfo(), bean.getTitle(), from);
    }
}

package com.lorririx.newsvideo.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorririx.newsvideo.R;

/**
 * The page a list or screen shows instead of its content when there is nothing to show or the
 * load failed: a message, and a tap anywhere on it (setOnAllPageClickListener) to retry.
 */
public class NoData extends FrameLayout {
    private final TextView tipText;

    public NoData(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated straight into this frame.
        LayoutInflater.from(context).inflate(R.layout.widget_no_data, this);
        tipText = (TextView) findViewById(R.id.tip_nodata_or_failure_textView);
    }

    public void showMessage(int messageId) {
        showMessage(getResources().getString(messageId));
    }

    /** Shows the page with the message. */
    public void showMessage(String message) {
        // The icon is reset on every call because showError swaps it; a plain message always shows
        // the no-data icon.
        tipText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tip_nodata, 0, 0);
        tipText.setText(message);
        setVisibility(View.VISIBLE);
    }

    /** Shows the page with a load failure. */
    public void showError(String message) {
        showMessage(message);
        // This has to come after showMessage, which would otherwise put the no-data icon back.
        tipText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tip_failure, 0, 0);
    }

    public void setOnAllPageClickListener(OnClickListener listener) {
        // The listener is on the whole frame, so a tap anywhere on it counts, not only a tap on
        // the text.
        setOnClickListener(listener);
    }
}

package com.lorririx.newsvideo.widgets.risenumview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A number that counts up from 0 to its value.
 */
public class RiseNumberTextView extends TextView {

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the number as a whole number or with two decimals, counting up over a second when
     * animate is set. Text that is not a number is shown as it is.
     */
    public void riseTo(String number, final boolean isInt, boolean animate) {
        float value;
        try {
            value = Float.parseFloat(number);
        } catch (RuntimeException e) {
            setText(number);
            return;
        }
        if (!animate) {
            show(value, isInt);
            return;
        }
        // The count always starts at 0, whatever was shown before; a negative value counts down.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, value).setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                show((Float) animation.getAnimatedValue(), isInt);
            }
        });
        animator.start();
    }

    private void show(float value, boolean isInt) {
        // String.format uses the default locale, so the decimal separator can be a comma.
        setText(isInt ? String.valueOf(Math.round(value)) : String.format("%.2f", value));
    }
}

package com.lorririx.newsvideo.dialog.tip;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * The spinner a screen shows while it waits for the server; one per screen.
 */
public final class LoadingDialog extends Dialog {
    private static LoadingDialog instance;
    private final Context owner;

    private LoadingDialog(Context context) {
        super(context);
        owner = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
        // Not cancelable, so only dismiss() takes it away; the back key does not.
        setCancelable(false);
    }

    /**
     * The dialog of this screen; context is the activity it covers.
     */
    public static LoadingDialog getInstance(Context context) {
        // Kept per screen: a different context replaces it, so show and dismiss from the same
        // screen reach the same dialog.
        if (instance == null || instance.owner != context) {
            instance = new LoadingDialog(context);
        }
        return instance;
    }
}

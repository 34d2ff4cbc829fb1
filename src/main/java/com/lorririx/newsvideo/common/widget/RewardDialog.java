package com.lorririx.newsvideo.common.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

/**
 * A reward popup over whatever is on screen. It is a Toast with the given view, so it needs no
 * activity window and shows from the application context.
 */
public final class RewardDialog {
    public final Toast dialog;

    public RewardDialog(Context context, View content) {
        dialog = new Toast(context);
        dialog.setView(content);
        // LENGTH_LONG is the longest a Toast allows; no custom duration is possible.
        dialog.setDuration(Toast.LENGTH_LONG);
        // Centered on screen, with no offset.
        dialog.setGravity(Gravity.CENTER, 0, 0);
    }
}

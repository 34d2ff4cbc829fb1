/*
 * A Dialog whose show() writes one debug log line and then shows as a plain Dialog would.
 */
package com.lorririx.smart.dl.ui;

import android.app.Dialog;
import android.content.Context;

import com.lorririx.common.util.Logger;

public class BaseDialog extends Dialog {

    private Context context;

    public BaseDialog(Context context) {
        super(context);

        this.context = context;
    }

    @Override
    public void show() {
        Logger.debug("BaseDialog", "No Need For Apply Permission!!!");
        super.show();
    }

}

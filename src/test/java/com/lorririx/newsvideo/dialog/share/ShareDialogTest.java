/*
 * Shows ShareDialog on a Robolectric activity with a listener that records the choices, then
 * clicks one option in each fresh dialog. Checks that the QR code option is hidden, that every
 * click including cancel closes the dialog, and that only the three share choices reach the
 * listener, in click order.
 */
package com.lorririx.newsvideo.dialog.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;

import com.lorririx.newsvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {
    private final Activity page = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> picks = new ArrayList<String>();

    private ShareDialog showList() {
        ShareDialog dialog = new ShareDialog(page, new ShareDialog.ShareListener() {
            @Override
            public void onWeChatClick() {
                picks.add("wechat");
            }

            @Override
            public void onMomentClick() {
                picks.add("moment");
            }

            @Override
            public void onQqClick() {
                picks.add("qq");
            }
        });
        dialog.show();
        return dialog;
    }

    @Test
    public void eachChoiceGoesToTheListenerAndClosesTheList() {
        // Click order is moment, WeChat, QQ, then cancel. Cancel reports nothing, which is why the
        // list has three entries.
        for (int id : new int[] {R.id.share2Moment, R.id.share2WeChat, R.id.share2QQ, R.id.cancle}) {
            // Each click closes the dialog, so every option gets a newly shown one.
            ShareDialog dialog = showList();
            assertEquals(View.GONE, dialog.findViewById(R.id.share2QRCode).getVisibility());
            dialog.findViewById(id).performClick();
            assertFalse(dialog.isShowing());
        }
        assertEquals("[moment, wechat, qq]", picks.toString());
    }
}

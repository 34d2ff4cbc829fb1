/*
 * Bottom dialog offering WeChat, Moments and QQ sharing plus, on the apprentice screen, a
 * face-to-face QR option. The constructor sets the layout and registers the dialog itself as click
 * handler for each option. onClick forwards the three share choices to the caller's ShareListener,
 * opens a web page for the QR option, and dismisses the dialog after any click. show() then
 * anchors the window to the bottom at full width with a custom animation.
 */
package com.lorririx.newsvideo.dialog.share;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lorririx.common.prefs.AppPreferences;
import com.lorririx.common.util.Logger;
import com.lorririx.newsvideo.R;
import com.lorririx.newsvideo.activity.apprentice.view.ApprenticeActivity;
import com.lorririx.newsvideo.activity.universalweb.UniversalWebActivity;
import com.lorririx.newsvideo.common.CommonParams;
import com.lorririx.newsvideo.statistics.EventTracker;

/**
 * 分享弹出框
 */
public final class ShareDialog extends Dialog implements View.OnClickListener {

	/**
	 * Kept for reading preferences and starting the web activity on a QR click.
	 */
	private Context context;
	private ShareListener listener;

	public ShareDialog(Context context, ShareListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_share_list);
		getWindow().setDimAmount(0.1f);
		getWindow().setBackgroundDrawableResource(R.color.color_e6000000);

		LinearLayout share2Moment = (LinearLayout) findViewById(R.id.share2Moment);
		LinearLayout share2WeChat = (LinearLayout) findViewById(R.id.share2WeChat);
		LinearLayout share2QQ = (LinearLayout) findViewById(R.id.share2QQ);
		Button cancel = (Button) findViewById(R.id.cancle);

		share2Moment.setOnClickListener(this);
		share2WeChat.setOnClickListener(this);
		share2QQ.setOnClickListener(this);
		cancel.setOnClickListener(this);

		// 面对面分享只在收徒页面且配置了分享地址时显示
		if (context instanceof ApprenticeActivity) {
            AppPreferences prefs = AppPreferences.getInstance(context);
            String faceShareUrl = prefs.getString("share_faceShareUrl");
			// With no configured URL the QR entry keeps its layout visibility and gets no click
			// listener.
			if (TextUtils.isEmpty(faceShareUrl)) {
                Logger.log("marlow", "通用配置中未获取到面对面分享url,已隐藏面对面分享");
            }else {
                LinearLayout share2QR = (LinearLayout) findViewById(R.id.share2QRCode);
                share2QR.setVisibility(View.VISIBLE);
                share2QR.setOnClickListener(this);
            }
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.share2WeChat:
                // A null listener is tolerated; the click then only dismisses the dialog.
                if (listener != null) listener.onWeChatClick();
                break;
            case R.id.share2Moment:
                if (listener != null) listener.onMomentClick();
                break;
            case R.id.share2QQ:
                if (listener != null) listener.onQqClick();
                break;
            case R.id.share2QRCode:
                EventTracker.onEvent("inviteFaceClick");
                // The URL is read again at click time instead of reusing the value checked in the
                // constructor.
                AppPreferences prefs = AppPreferences.getInstance(context);
                String faceShareUrl = prefs.getString("share_faceShareUrl");
                String url = CommonParams.buildUrl(context, faceShareUrl, null);
                Intent intent = new Intent(context, UniversalWebActivity.class);
                intent.putExtra("universal_title ", context.getString(R.string.inviting_friends));
                intent.putExtra("universal_url ", url);
                context.startActivity(intent);
                break;
			default:
				break;
		}
		// Runs for every clicked view, including cancel and unknown ids, so each tap closes the
		// dialog.
		dismiss();
	}

	@Override
	public void show() {
		super.show();
		// Layout params are changed after super.show(), on the now-showing dialog's window, making
		// it full width, content height and bottom-anchored.
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.BOTTOM;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
		window.setWindowAnimations(R.style.share_list_anim);
	}

	/**
	 * Receives the three share-target taps; the QR option is handled inside the dialog and has no
	 * callback.
	 */
	public interface ShareListener {
		void onWeChatClick();

		void onMomentClick();

		void onQqClick();
	}
}

/*
 * Contract for the binding request, whose outcome is reported through WxBindCallback instead of a
 * return value.
 */
package com.lorririx.newsvideo.dialog.wxbind;

import android.content.Context;

import com.lorririx.common.dbus.bean.DData;
import com.lorririx.newsvideo.dialog.wxbind.callback.WxBindCallback;

public interface WxBinder {
	void bindWeixin(Context context, DData ddata, WxBindCallback callback);
}

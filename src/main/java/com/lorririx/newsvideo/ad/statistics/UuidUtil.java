/*
 * Produces a device identifier string for ad reports and caches it in AppPreferences under "uuid".
 * getUuid returns the cached value when one is stored. Otherwise it hashes the android id, the
 * telephony device id and a CPU serial read from /proc/cpuinfo into a UUID, saves it and returns
 * it.
 */
package com.lorririx.newsvideo.ad.statistics;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lorririx.common.prefs.AppPreferences;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.UUID;

public final class UuidUtil {

	/**
	 * Reads at most 99 lines and takes the trimmed text after the first colon on the first line
	 * containing "Serial". If there is no such line or reading fails, it returns the fixed
	 * default.
	 */
	private static String readCpuSerial() {
		String str = "", strCPU = "", cpuAddress = "0000000000000000";

		try {
			// 读取CPU信息
			Process pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);
			// 查找CPU序列号
			for (int i = 1; i < 100; i++) {
				str = input.readLine();
				if (str != null) {
					// 查找到序列号所在行
					if (str.indexOf("Serial") >= 0) {
						// 提取序列号
						strCPU = str.substring(str.indexOf(":") + 1,
								str.length());
						// 去空格
						cpuAddress = strCPU.trim();
						break;
					}
				} else {
					// 文件结尾
					break;
				}
			}
			input.close();
			pp.destroy();
		} catch (IOException ex) {
			// 赋予默认值
			ex.printStackTrace();
		}
		return cpuAddress;
	}

	public static String getUuid(Context context) {
		if (context == null) {
			return "";
		}

		String uuid = null;

		try {
			AppPreferences settings = AppPreferences.getInstance(context);
			uuid = settings.getString("uuid", "");
			if (!TextUtils.isEmpty(uuid)) {
				return uuid;
			}

			String tmDevice = "", androidId, serial;
			// String concatenation turns a null device id into the text "null", so hashing still
			// works. Without the phone-state permission the id is left empty and the other two
			// sources still make the uuid.
			try {
				tmDevice = "" + ((TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			} catch (SecurityException ex) {
				ex.printStackTrace();
			}
			androidId = "" + getAndroidId(context);
			serial = "" + readCpuSerial();
			// The android id hash fills the high 64 bits. The device id hash is shifted into the
			// upper half of the low 64 bits, and the serial hash is masked into the lower half so
			// its sign cannot spill upward. For example, a serial hash of -1 becomes 0xffffffffL
			// and leaves the device id bits intact.
			UUID deviceUUID = new UUID(androidId.hashCode(),
					((long) tmDevice.hashCode() << 32) | (serial.hashCode() & 0xffffffffL));
			uuid = deviceUUID.toString();
			settings.putString("uuid", uuid);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return uuid;
	}

	/**
	 * Returns "" for a null context or a failed lookup. A null result from Settings becomes the
	 * text "null" after concatenation in getUuid.
	 */
	private static String getAndroidId(Context context) {
		String androidid = "";
		try {
			if (context != null) {
				androidid = Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return androidid;
	}
}

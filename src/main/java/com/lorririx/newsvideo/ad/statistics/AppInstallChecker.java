/*
 * Reports whether a package is installed by asking the PackageManager for its info; a null or
 * empty name gives false.
 */
package com.lorririx.newsvideo.ad.statistics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * App是否安装
 */
public final class AppInstallChecker {
	public static boolean isAppInstalled(Context context, String packageName) {
		boolean ret = true;
		if (packageName == null || "".equals(packageName)) {
			ret = false;
		} else {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = null;
			try {
				// A missing package throws NameNotFoundException, which is logged and leaves
				// packageInfo null, so the result is false.
				packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if (packageInfo == null) {
				ret = false;
			}
		}
		return ret;
	}
}

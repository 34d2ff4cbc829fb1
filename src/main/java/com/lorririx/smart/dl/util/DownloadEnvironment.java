package com.lorririx.smart.dl.util;

import android.content.Context;
import android.os.Environment;

public final class DownloadEnvironment {

	/**
	 * Whether the external storage that downloads are saved to is mounted.
	 */
	public static boolean isStorageReady(Context context) {
		// Any state other than MEDIA_MOUNTED, including a read-only mount, gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}

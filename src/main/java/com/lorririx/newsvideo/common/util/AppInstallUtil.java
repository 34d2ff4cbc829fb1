package com.lorririx.newsvideo.common.util;

import android.content.Context;

import com.lorririx.newsvideo.App;
import com.lorririx.newsvideo.ad.statistics.AppInstallChecker;
import com.lorririx.smart.dl.db.DownloadDao;
import com.lorririx.smart.dl.model.DownloadItem;
import com.lorririx.smart.dl.util.DownloadUtils;

import java.io.File;

/**
 * The partner news app, whose presence statistics report and withdrawals need, and the share app
 * (WeChat).
 */
public final class AppInstallUtil {
    /**
     * Not final, so it can be set to another package. Every lookup here reads it at call time.
     */
    public static String packageName = "com.lorririx.newsapp";
    /** The setting whose presence marks the app as running as another app's plugin. */
    public static final String AS_PLUGIN_KEY = "as_plugin";

    public static boolean isInstalled(Context context) {
        return AppInstallChecker.isAppInstalled(context, packageName);
    }

    public static boolean isShareAppInstalled(Context context) {
        return AppInstallChecker.isAppInstalled(context, "com.tencent.mm");
    }

    /**
     * Whether the download SDK has finished the partner app's APK and the file is still there.
     */
    public static boolean isApkDownloaded() {
        DownloadItem item = DownloadDao.getInstance(App.context).findTaskByPackageName(packageName);
        // Any state but 3, or no task for the package, gives false.
        if (item == null || item.getState() != 3) {
            return false;
        }
        String name = item.getFileName();
        // The saved name may lack the extension: "news" is looked up as "news.apk", and "news.apk"
        // as itself.
        return new File(item.getSavePath(), name.endsWith(".apk") ? name : name + ".apk").exists();
    }

    /**
     * Opens the system installer on the downloaded APK.
     */
    public static void install(Context context) {
        // Looks the task up with the given context, whereas isApkDownloaded uses App.context.
        DownloadUtils.installDownloadedApk(context, null,
                DownloadDao.getInstance(context).findTaskByPackageName(packageName));
    }
}

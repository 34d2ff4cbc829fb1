/*
 * Reports free space on a file system path and gives the app's download directory on external
 * storage.
 */
package com.lorririx.smart.dl.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public final class StorageUtils {

    public static long getAvailableSpace(String path) {
        long size = 0;
        try {
            StatFs sf = new StatFs(path);
            long blockSize = sf.getBlockSize();
            long availCount = sf.getAvailableBlocks();

            // Both counts are longs before multiplying, so large volumes do not overflow; any
            // failure, such as a bad path, leaves 0.
            size = availCount * blockSize;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return size;
    }
    
    public static String getDownloadDir() {
        String downloadRoute = Environment.getExternalStorageDirectory().getAbsolutePath();
        downloadRoute += File.separator + "mediaapp";
        downloadRoute += File.separator + "download"; // 路径是/mediaapp/download

        // 若保存路径不存在，则创建
        File file = new File(downloadRoute);
        // Runs on each call; its result is ignored, so the path is returned even if it could not
        // be made.
        file.mkdirs();
        return downloadRoute;
    }
}

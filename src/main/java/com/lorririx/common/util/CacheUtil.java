package com.lorririx.common.util;

import android.content.Context;

import java.io.File;

/**
 * Size and clearing of the app's cache directories.
 */
public final class CacheUtil {

    /**
     * Bytes under the file or directory; 0 for null or a missing one.
     */
    public static long getSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles gives null for an unreadable directory; that part then counts as 0 bytes.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }

    /**
     * Deletes what the internal and external cache directories hold.
     */
    public static void clear(Context context) {
        deleteChildren(context.getCacheDir());
        deleteChildren(context.getExternalCacheDir());
    }

    private static void deleteChildren(File dir) {
        // getExternalCacheDir is null when external storage is unavailable, and that directory is
        // then skipped.
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children are deleted first, because File.delete fails on a non-empty directory.
                // The cache directories themselves remain.
                deleteChildren(child);
                child.delete();
            }
        }
    }
}

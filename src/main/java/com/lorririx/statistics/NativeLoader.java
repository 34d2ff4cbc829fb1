/*
 * Loads a native library through a lazily created singleton and reports whether loading succeeded,
 * trying at most once.
 */
package com.lorririx.statistics;

import android.content.Context;

public class NativeLoader {

    /**
     * The holder class is initialized on the first getInstance call, which the JVM does
     * thread-safely.
     */
    private static final class InstanceHolder {
        private static final NativeLoader instance = new NativeLoader();
    }
    public static final NativeLoader getInstance() {
        return InstanceHolder.instance;
    }

    private NativeLoader() {

    }

    public native String a(Object ctx, Object len, String md5);

    /**
     * -1 means not yet tried, 1 means tried and failed, 0 means loaded; anything but -1 skips
     * further attempts.
     */
    int loadState = -1;

    public final boolean loadLibrary(Context ctx) {
    	boolean result = false;
        // A null context returns false without touching loadState, so a later call can still try.
        if (!(ctx == null)) {
            if (loadState < 0) {
                loadState = 1;
                try {
                    System.loadLibrary("a");
                    loadState = 0;
                } catch (Throwable e) {
                	e.printStackTrace();
                }
                
                // The file under the app's data directory is tried only when the standard library
                // lookup failed.
                if (loadState != 0) {
                    try {
                        System.load("/data/data/" + ctx.getPackageName() +
                                "/lib/liba.so");
                        loadState = 0;
                    } catch (Throwable e) {
                    	e.printStackTrace();
                    }
                }
            }
            if (loadState == 0)
                result = true;
        }
        return result;
    }
}

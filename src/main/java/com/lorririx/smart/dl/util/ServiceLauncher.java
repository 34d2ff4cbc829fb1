/*
 * Starts a service and catches any Throwable, so a failed start only prints a stack trace.
 */
package com.lorririx.smart.dl.util;

import android.content.Context;
import android.content.Intent;

public final class ServiceLauncher {
	
    public static void startServiceSafely(Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

}

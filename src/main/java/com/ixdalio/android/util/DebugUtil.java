/*
 * Logging helpers for debugging: stack dumps, a check of whether the caller runs on the main
 * looper's thread, and a soft assertion that logs instead of throwing.
 */
package com.ixdalio.android.util;

import android.os.Looper;
import android.util.Log;

public class DebugUtil {
    public static void logStackTrace() {
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        for (StackTraceElement trace : stackTrace) {
            Log.e("IDMOBILE", trace.toString());
        }
    }

    public static void logIsUiThread() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            Log.i("IDMOBILE", "DebugUtil.logIsUiThread: this is the UI thread");
        } else {
            Log.i("IDMOBILE", "DebugUtil.logIsUiThread: this is NOT the UI thread");
        }
    }

    public static void assertUiThread() {
    }

    public static void assertBackgroundThread() {
    }

    /**
     * A false assertion logs an error plus the current stack, then returns normally without
     * throwing.
     */
    public static void assertIfDebug(boolean assertion) {
        if (!assertion) {
            Log.e("IDMOBILE", "DebugUtil.assertIfDebug: false assertion");
            logStackTrace();
        }
    }
}

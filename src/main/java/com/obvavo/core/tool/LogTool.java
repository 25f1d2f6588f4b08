/*
 * Thin wrappers over android.util.Log. Each message passes through String.valueOf, so a null
 * message is logged as the text null instead of failing.
 */
package com.obvavo.core.tool;

import android.util.Log;

/**
 * Log helper; the one-argument forms log under a common tag.
 */
public class LogTool {
    private static final String TAG = "ObvavoLog";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * Log.e with a throwable adds its stack trace to the entry.
     */
    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, String.valueOf(msg), throwable);
    }
}

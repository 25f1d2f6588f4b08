package com.umeng.umcrash;

import android.util.Log;

/**
 * Stand-in for Umeng's crash reporter (not rebuilt): records each custom log in the log under the
 * tag "UMeng".
 */
public class UMCrash {

    public static void generateCustomLog(Throwable throwable, String type) {
        Log.i("UMeng", "generateCustomLog " + type + " " + throwable);
    }
}

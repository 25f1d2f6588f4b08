package com.obvavo.core.tool;

import android.content.Context;

import com.tencent.mmkv.MMKV;

/**
 * The SDK's own preferences: one SpPreferences store, opened by init.
 */
public class ObvavoPreferences {
    private static final String CONFIG_NAME = "obvavo_preferences";
    private static final String FIRST_INSTALL_TIME = "first_install_time";
    private static final String PLAY_VIDEO_TOTAL = "play_video_total";

    private static SpPreferences sSpPreferences;

    /**
     * Starts MMKV and records the first install time once; later calls keep the first value.
     */
    public static void init(Context context) {
        MMKV.initialize(context);
        sSpPreferences = SpPreferences.create(context, CONFIG_NAME);
        if (sSpPreferences.find(FIRST_INSTALL_TIME, 0L) == 0L) {
            sSpPreferences.putAndCommit(FIRST_INSTALL_TIME, System.currentTimeMillis());
        }
    }

    public static SpPreferences getInstance() {
        return sSpPreferences;
    }

    public static long readFirstInstallTime() {
        return getInstance().find(FIRST_INSTALL_TIME, 0L);
    }

    /**
     * Counts one more reward video play and returns the new total; the first play gives 1.
     */
    public static synchronized int updateAndReadPlayVideoTotal() {
        int total = getInstance().find(PLAY_VIDEO_TOTAL, 0) + 1;
        getInstance().putAndCommit(PLAY_VIDEO_TOTAL, total);
        return total;
    }
}

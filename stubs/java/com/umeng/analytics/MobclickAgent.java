package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Umeng analytics (not rebuilt): records each event it is sent in the log under the
 * tag "UMeng".
 */
public class MobclickAgent {

    public enum PageMode {
        AUTO
    }

    public static void setPageCollectionMode(PageMode mode) {
        Log.i("UMeng", "setPageCollectionMode " + mode);
    }

    public static void onEvent(Context context, String eventId) {
        Log.i("UMeng", "onEvent " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.i("UMeng", "onEvent " + eventId + " " + label);
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        Log.i("UMeng", "onEventObject " + eventId + " " + map);
    }
}

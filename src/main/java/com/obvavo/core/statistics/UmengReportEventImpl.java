/*
 * Sends events to the Umeng analytics SDK and custom logs to its crash module, always passing the
 * application context.
 */
package com.obvavo.core.statistics;

import com.obvavo.core.AndroidApplication;
import com.obvavo.core.tool.LogTool;
import com.obvavo.core.tool.MapWrapper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.umcrash.UMCrash;

public class UmengReportEventImpl implements ReportEvent {

    @Override
    public void init() {
        UMConfigure.setLogEnabled(AndroidApplication.isDebug());
        // The arguments are app key, channel, device type and push secret; only the device type is
        // given here.
        UMConfigure.init(AndroidApplication.getApplication(),
                null,
                null,
                UMConfigure.DEVICE_TYPE_PHONE,
                null);
        // AUTO lets the SDK record activity page views by itself.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    @Override
    public void onEvent(String key) {
        // Only this one-argument form writes a debug log line.
        LogTool.d("onEvent", "key = " + key);
        MobclickAgent.onEvent(AndroidApplication.getApplication(), key);
    }

    @Override
    public void onEvent(String key, String desc) {
        MobclickAgent.onEvent(AndroidApplication.getApplication(), key, desc);
    }

    @Override
    public void onCatchEvent(String value, Throwable throwable) {
        UMCrash.generateCustomLog(throwable, value);
    }

    @Override
    public void onEventObject(String key, MapWrapper mapWrapper) {
        // mapWrapper must not be null; its getAll() map becomes the event's attributes.
        MobclickAgent.onEventObject(AndroidApplication.getApplication(), key, mapWrapper.getAll());
    }

}

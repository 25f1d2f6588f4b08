/*
 * Supplies the subclass hooks of the consent gate, so all of this runs only outside the consent
 * process and after consent. Attach stores the application in a static, calls Reflection.unseal,
 * reads the debug flag and ad platform from manifest meta-data and registers the shared activity
 * lifecycle callbacks. Create sets up preferences, the WebView data directory and event reporting.
 * The static getters return null, false and NOTHING until attach has run.
 */
package com.obvavo.core;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.obvavo.ad.AdPlatformType;
import com.obvavo.core.statistics.ReportEventFactory;
import com.obvavo.core.tool.ActivityLifecycleTask;
import com.obvavo.core.tool.AndroidTool;
import com.obvavo.core.tool.AppTool;
import com.obvavo.core.tool.ObvavoPreferences;
import com.obvavo.core.tool.LogTool;
import com.obvavo.core.tool.Reflection;

public class AndroidApplication extends AgreementAuthApplication {
    private static Application sApplication;
    private static boolean isDebug;
    private static AdPlatformType mAdPlatformType = AdPlatformType.NOTHING;

    @Override
    protected void safetyAttachBaseContext(Context base) {
        super.safetyAttachBaseContext(base);
        sApplication = this;
        Reflection.unseal(this);
        // A debug flag that is missing or not a boolean reads as false. A wrongly typed platform
        // name, or no meta-data at all, ends the try.
        try {
            isDebug = Boolean.TRUE.equals(AndroidTool.readMetaDataValue(this, Const.LY_GAME_DEBUG_FLAG_NAME));
            mAdPlatformType = AdPlatformType.positionByFlag((String) AndroidTool.readMetaDataValue(this, Const.LY_AD_PLATFORM_NAME_META_DATA_NAME));
        } catch (Throwable ignored) {
        }
        LogTool.d("AndroidApplication", "isDebug = " + isDebug());
        LogTool.d("AndroidApplication", "AdPlatformType = " + queryAdPlatform());

        registerActivityLifecycleCallbacks(ActivityLifecycleTask.getInstance());
    }

    @Override
    protected void safetyOnCreate() {
        super.safetyOnCreate();
        ObvavoPreferences.init(this);
        fixAndroidPWebView();

        ReportEventFactory.make().init();
    }

    /**
     * On Android 9 and later, one WebView data directory cannot be shared by several processes,
     * and setDataDirectorySuffix must be called before the first WebView in the process is
     * created, so it runs at application create.
     */
    private void fixAndroidPWebView() {
        // android 9+ 非主进程使用 WebView 时需设置独立的数据目录后缀
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = AppTool.getCurrentProcessName(this);
            // A name such as pkg:remote gets its own suffix; the main process and an unknown or
            // empty name keep the default directory.
            boolean isMultiProcess = !TextUtils.isEmpty(processName) && !processName.equals(getPackageName());
            if (isMultiProcess) {
                try {
                    WebView.setDataDirectorySuffix(processName);
                } catch (Throwable ignored) {
                }
            }
        }
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static boolean isDebug() {
        return isDebug;
    }

    public static synchronized AdPlatformType queryAdPlatform() {
        return mAdPlatformType;
    }
}

/*
 * Static helpers over Android framework services. They read manifest meta-data, run a one-shot
 * vibration, blur a bitmap with RenderScript, detach a view from its parent, read the version name
 * and check whether an activity is still alive. Each method stands alone and keeps no state.
 */
package com.obvavo.core.tool;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class AndroidTool {

    /**
     * Reads the application-level meta-data bundle. A missing key gives null. If the manifest has
     * no meta-data the bundle is null and get throws. The cast is unchecked, so a wrong T fails at
     * the caller.
     */
    public static <T extends Object> T readMetaDataValue(Context context, String key)
            throws PackageManager.NameNotFoundException {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo ai = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        return (T) ai.metaData.get(key);
    }

    /***
     * 震动
     *
     * @param context
     * @param amplitude 震动强度，0-255
     * @param duration  持续时间，ms
     */
    public static void vibration(Context context, int amplitude, int duration) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (!vibrator.hasVibrator()) {
            return;
        }
        // Duration is clamped to 300–5000 ms; for example 100 becomes 300 and 8000 becomes 5000.
        if (duration < 300) {
            duration = 300;
        }
        if (duration > 5000) {
            duration = 5000;
        }
        // Cancels any running vibration so the new one replaces it.
        vibrator.cancel();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // createOneShot accepts amplitudes 1–255 or DEFAULT_AMPLITUDE, and other values throw,
            // so 0 is sent as 1. Below O the amplitude is ignored.
            vibrator.vibrate(VibrationEffect.createOneShot(duration, Math.max(amplitude, 1)));
        } else {
            vibrator.vibrate(duration);
        }
    }

    public static Bitmap blurBitmap(Context context, Bitmap bitmap, float blurRadius, int outWidth, int outHeight) {
        // The source is scaled first, so the blur works on outWidth×outHeight pixels. outputBitmap
        // is created from that scaled image and then receives the blurred result.
        Bitmap copy = Bitmap.createScaledBitmap(bitmap, outWidth, outHeight, false);
        Bitmap outputBitmap = Bitmap.createBitmap(copy);
        RenderScript renderScript = RenderScript.create(context);
        ScriptIntrinsicBlur intrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        // Create an Input Allocation
        Allocation inputAllocation = Allocation.createFromBitmap(renderScript, copy);
        Allocation outputAllocation = Allocation.createFromBitmap(renderScript, outputBitmap);
        // ScriptIntrinsicBlur takes radii above 0 up to 25. Below API 17 this call is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            intrinsicBlur.setRadius(blurRadius);
        }
        intrinsicBlur.setInput(inputAllocation);
        intrinsicBlur.forEach(outputAllocation);
        outputAllocation.copyTo(outputBitmap);
        // Every RenderScript object is freed after the copy, so each call sets up and tears down
        // its own context.
        inputAllocation.destroy();
        outputAllocation.destroy();
        intrinsicBlur.destroy();
        renderScript.destroy();
        return outputBitmap;
    }

    public static <T extends View> T unViewTreeBind(T bindView) {
        ViewParent parent = bindView.getParent();
        if (parent instanceof ViewGroup) {
            // Removal errors are logged rather than thrown. The same view is returned, so it can
            // be passed straight to addView on a new parent.
            Enhance.tryCatchRun(() -> ((ViewGroup) parent).removeView(bindView), throwable -> LogTool.e("unViewTreeBind", "", throwable));
        }
        return bindView;
    }


    /**
     * 获取 app版本号
     *
     * @param context
     * @param defaultValue
     * @return
     */
    public static String getVersionName(Context context, String defaultValue) {
        // defaultValue is used only when the lookup throws; a package with no versionName gives
        // null.
        String versionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Throwable exception) {
            versionName = defaultValue;
        }
        return versionName;
    }

    /**
     * 页面是否处于活跃状态下
     * 活跃状态： 未执行finish() 和 destroy
     *
     * @param activity
     * @return
     */
    public static boolean checkActivityActive(Activity activity) {
        // A null activity counts as inactive.
        return ObjEmptySafety.ofNullable(activity).map(act -> !act.isFinishing() && !act.isDestroyed()).orElse(false);
    }

}

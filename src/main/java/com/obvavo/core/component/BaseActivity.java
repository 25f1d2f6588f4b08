/*
 * Activity base that derives screen orientation from display rotation, reads the app's version
 * name, and passes permission and activity results on to ActivityApiCallForward, where listeners
 * such as SplashActivity's receive them.
 */
package com.obvavo.core.component;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.Surface;

import com.obvavo.core.forward.ActivityApiCallForward;

public abstract class BaseActivity extends Activity {

    /**
     * 是否是横屏
     */
    public boolean isHorizontalScreen() {
        // Rotation is measured from the device's natural orientation, so 90 or 270 means turned a
        // quarter, for example a portrait phone held sideways.
        return getDisplay().getRotation() == Surface.ROTATION_90 || getDisplay().getRotation() == Surface.ROTATION_270;
    }

    /**
     * 是否是竖屏
     */
    public boolean isPortraitScreen() {
        return getDisplay().getRotation() == Surface.ROTATION_0 || getDisplay().getRotation() == Surface.ROTATION_180;
    }

    public String getVersionName() {
        String version = "";
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            // Returns an empty string if the lookup throws.
            version = packageInfo.versionName;
        } catch (Throwable ignored) {
        }
        return version;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ActivityApiCallForward.sendOnRequestPermissionsResultListen(this, new ActivityApiCallForward.OnRequestPermissionsResultMessage(requestCode, permissions, grantResults));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityApiCallForward.sendOnActivityResultListen(this, new ActivityApiCallForward.OnActivityResultMessage(requestCode, resultCode, data));
    }
}

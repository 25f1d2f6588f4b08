/*
 * Robolectric tests for DeviceTool's environment checks: root, developer settings, SIM state,
 * emulator, VPN, debuggable flag and USB adb/mtp state. Each check is first asserted in its
 * default state. Then the shadowed service, global setting, build fingerprint, package flag or
 * sticky broadcast behind it is changed, and the opposite answer is asserted, so the order of
 * steps inside each test matters. The root check looks at real host paths, so its expected value
 * is computed from the same files rather than fixed.
 */
package com.obvavo.core.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.blankj.utilcode.util.Utils;
import com.obvavo.testing.ConsentGrantedTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

@RunWith(ConsentGrantedTestRunner.class)
public class DeviceToolTest {

    /**
     * Initialised per test instance, after the runner has created that test's application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void utilcodeChecksReadThisDevice() {
        // utilcode keeps the first app it found; Robolectric makes one per test
        Utils.init(app);
        // root: an su binary in one of utilcode's paths; on a Debian host /usr/bin/su
        assertEquals(new File("/usr/bin/su").exists() || new File("/system/xbin/su").exists(),
                DeviceTool.isDeviceRooted());

        // A fresh Robolectric global settings store has no development flag, so the check is false
        // until 1 is written.
        assertFalse(DeviceTool.isDevelopmentSettingsEnabled(app));
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        assertTrue(DeviceTool.isDevelopmentSettingsEnabled(app));

        // Robolectric's default SIM state counts as ready; switching the shadow to
        // SIM_STATE_ABSENT must turn it false.
        assertTrue(DeviceTool.isReadySim());
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertFalse(DeviceTool.isReadySim());

        // a phone: release build, a dialer
        ShadowBuild.setFingerprint("google/oriole/oriole:14/AP1A/1:user/release-keys");
        // A resolvable dial activity and a release-keys fingerprint make the device look like a
        // phone. With the same dialer registered, changing only the fingerprint to a generic sdk
        // one turns the answer to true.
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.android.dialer";
        dialer.activityInfo.name = "com.android.dialer.Dial";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_DIAL, Uri.parse("tel:123456")), dialer);
        assertFalse(DeviceTool.isEmulator());
        ShadowBuild.setFingerprint("generic/sdk_gphone64/emu64:14/user/release-keys");
        assertTrue(DeviceTool.isEmulator());
    }

    @Test
    public void vpnDebuggableAndUsbState() {
        // No VPN network info is registered by default; registering a CONNECTED TYPE_VPN entry on
        // the shadow ConnectivityManager flips the result.
        assertFalse(DeviceTool.isVPNConnect(app));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_VPN, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_VPN, 0, true,
                NetworkInfo.State.CONNECTED));
        assertTrue(DeviceTool.isVPNConnect(app));

        assertFalse(DeviceTool.isDebuggable(app));
        // Mutates the shadow package manager's own PackageInfo in place, so the next isDebuggable
        // call sees FLAG_DEBUGGABLE without the package being registered again.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertTrue(DeviceTool.isDebuggable(app));

        // no USB_STATE broadcast yet
        assertFalse(DeviceTool.isAdbConnect(app));
        assertFalse(DeviceTool.isMtpUSBConnect(app));
        // A sticky broadcast stays available after it is sent, and a new one with the same action
        // replaces the old. So the checks read adb true and mtp false here, and the reverse after
        // the second send.
        app.sendStickyBroadcast(new Intent("android.hardware.usb.action.USB_STATE")
                .putExtra("adb", true).putExtra("mtp", false));
        assertTrue(DeviceTool.isAdbConnect(app));
        assertFalse(DeviceTool.isMtpUSBConnect(app));
        app.sendStickyBroadcast(new Intent("android.hardware.usb.action.USB_STATE")
                .putExtra("adb", false).putExtra("mtp", true));
        assertFalse(DeviceTool.isAdbConnect(app));
        assertTrue(DeviceTool.isMtpUSBConnect(app));
    }
}

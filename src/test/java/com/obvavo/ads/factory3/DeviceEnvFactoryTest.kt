/*
 * Tests DeviceEnvFactory, which combines device probes with ad control switches.
 * checkDeviceEnvWithControl reads the cached controls, while needBlockNetworkAdConf reads the
 * adControl list inside a network config. fireProbes makes the five listed probes fire through
 * Robolectric shadows and settings. switches builds a control list where "0" turns a block on and
 * "1" turns it off. Each test then turns one switch on at a time to see that only a switch whose
 * probe fires changes the answer.
 */
package com.obvavo.ads.factory3

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.provider.Settings
import android.telephony.TelephonyManager
import com.google.gson.Gson
import com.obvavo.ads.core.conf.AdControlDTO
import com.obvavo.ads.core.conf.ObvavoAdNetworkConf
import com.obvavo.ads.manager.ObvavoAdConfSyncManager
import com.obvavo.core.AndroidApplication
import com.obvavo.core.tool.DeviceTool
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(com.obvavo.testing.ConsentGrantedTestRunner::class)
class DeviceEnvFactoryTest {

    private val app get() = AndroidApplication.getApplication()
    private val env get() = DeviceEnvFactory.S_INSTANCE
    /**
     * These five switches have probes that fireProbes triggers. blockRoot is added only inside
     * switches, and its result is compared with DeviceTool.isDeviceRooted.
     */
    private val probed = listOf("blockEmulator", "blockNoSim", "blockVPN", "blockADB", "blockDevelopment")

    /** Control list with every switch given, on ("0") for those in [on], off ("1") for the rest. */
    private fun switches(vararg on: String, skip: String = ""): List<Map<String, String>> =
        (probed + "blockRoot").filter { it != skip }.map { mapOf("code" to it, "value" to if (it in on) "0" else "1") }

    /**
     * Round-trips the maps through Gson JSON into AdControlDTO objects, the form the sync manager
     * caches.
     */
    private fun cache(list: List<Map<String, String>>) = ObvavoAdConfSyncManager.S_INSTANCE.updateCacheAdControls(
        Gson().fromJson(Gson().toJson(list), Array<AdControlDTO>::class.java).toList())

    /**
     * Wraps the list as a config with code 0 and data.adControl. For null the data map is null, so
     * the parsed config carries no controls.
     */
    private fun network(list: List<Map<String, String>>?) = Gson().fromJson(
        Gson().toJson(mapOf("code" to 0, "data" to list?.let { mapOf("adControl" to it) })), ObvavoAdNetworkConf::class.java)

    /** Makes the emulator, no-SIM, VPN, ADB and developer-options probes fire. */
    private fun fireProbes() {
        ShadowBuild.setFingerprint("generic/sdk/emu")
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimState(TelephonyManager.SIM_STATE_ABSENT)
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setNetworkInfo(ConnectivityManager.TYPE_VPN,
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_VPN, 0, true,
                NetworkInfo.State.CONNECTED))
        // The broadcast is sticky, so it stays available to a receiver registered after it was
        // sent.
        app.sendStickyBroadcast(Intent("android.hardware.usb.action.USB_STATE").putExtra("adb", true))
        Settings.Global.putInt(app.contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1)
    }

    @Test
    fun rejectsOnlyForSwitchOnWhoseProbeFires() {
        // a phone: something answers "dial" (the emulator probe fires when nothing does)
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_DIAL, Uri.parse("tel:123456")),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "dialer"; name = "Dial" } })
        // Before any probe fires, all five switches on still pass; the dial ResolveInfo above
        // keeps the emulator probe quiet.
        cache(switches(*probed.toTypedArray()))
        assertTrue(env.checkDeviceEnvWithControl())
        fireProbes()
        // With every probe firing but every switch off, the check still passes.
        cache(switches())
        assertTrue(env.checkDeviceEnvWithControl())
        // Each switch turned on alone fails the check, tying each probe to its own switch.
        probed.forEach {
            cache(switches(it))
            assertFalse(it, env.checkDeviceEnvWithControl())
        }
        cache(switches("blockRoot"))
        // fireProbes does not touch root, so the expected answer follows whatever DeviceTool
        // reports in this environment.
        assertEquals(!DeviceTool.isDeviceRooted(), env.checkDeviceEnvWithControl())
    }

    @Test
    fun networkConfBlockedOutsideDebugBySwitchesWhoseProbeFires() {
        fireProbes()
        // While the app is in debug, the network config is not blocked, even with every switch on
        // and every probe firing.
        assertFalse(env.needBlockNetworkAdConf(network(switches(*probed.toTypedArray()))))
        // isDebug is a static field changed through reflection to reach the non-debug path; the
        // finally block puts it back to true.
        val debug = AndroidApplication::class.java.getDeclaredField("isDebug").apply { isAccessible = true }
        debug.setBoolean(null, false)
        try {
            assertFalse(env.needBlockNetworkAdConf(network(switches())))
            probed.forEach { assertTrue(it, env.needBlockNetworkAdConf(network(switches(it)))) }
            // A switch left out of the list counts as on: with the others all off, the missing
            // blockVPN alone blocks.
            assertTrue(env.needBlockNetworkAdConf(network(switches(skip = "blockVPN"))))
            // A config with no data blocks nothing.
            assertFalse(env.needBlockNetworkAdConf(network(null)))
        } finally {
            debug.setBoolean(null, true)
        }
    }
}

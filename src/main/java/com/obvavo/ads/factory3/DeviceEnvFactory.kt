/*
 * Decides whether the current device environment allows ads, in two separate ways:
 * checkDeviceEnvWithControl reads block switches from the ObvavoAdConfSyncManager singleton and
 * returns true when ads may run, while needBlockNetworkAdConf reads the same kinds of switches
 * from one network's adControl entries and returns true when ads must be blocked. Both cover
 * emulator, missing SIM, VPN, ADB, developer options and root through DeviceTool, and stop at the
 * first check that trips.
 */
package com.obvavo.ads.factory3

import android.content.Context
import com.obvavo.ads.core.conf.ObvavoAdNetworkConf
import com.obvavo.ads.manager.ObvavoAdConfSyncManager
import com.obvavo.core.AndroidApplication
import com.obvavo.core.tool.DeviceTool
import kotlin.LazyThreadSafetyMode

class DeviceEnvFactory {

    companion object {
        /**
         * Created once on first access, and the synchronized lazy makes concurrent first reads
         * share one instance.
         */
        val S_INSTANCE: DeviceEnvFactory by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            DeviceEnvFactory()
        }
    }


    /**
     * 以下检测模拟器，Sim，vpn，adb，开发者模式，root，均需要从配置表中校验开关是否打开。
     */
    fun checkDeviceEnvWithControl(): Boolean {
        // The result is true when ads are allowed, the opposite sense of needBlockNetworkAdConf.
        // Each device probe runs only if its switch is on, and the first hit returns false, so the
        // later probes are skipped.
        if (ObvavoAdConfSyncManager.S_INSTANCE.needBlockEmulator() && DeviceTool.isEmulator()) {
            return false
        }
        if (ObvavoAdConfSyncManager.S_INSTANCE.needBlockNoSimDevice() && !DeviceTool.isReadySim()) {
            return false
        }
        if (ObvavoAdConfSyncManager.S_INSTANCE.needBlockVpnDevice()
            && DeviceTool.isVPNConnect(AndroidApplication.getApplication())) {
            return false
        }
        if (ObvavoAdConfSyncManager.S_INSTANCE.needBlockAdbDevice()
            && DeviceTool.isAdbConnect(AndroidApplication.getApplication())) {
            return false
        }
        if (ObvavoAdConfSyncManager.S_INSTANCE.needBlockDevelopmentDevice()
            && DeviceTool.isDevelopmentSettingsEnabled(AndroidApplication.getApplication())) {
            return false
        }
        if (ObvavoAdConfSyncManager.S_INSTANCE.needBlockRootDevice() && DeviceTool.isDeviceRooted()) {
            return false
        }
        // Reached only when no enabled switch matched, so the final answer comes from
        // checkDeviceEnvWithLocal.
        return checkDeviceEnvWithLocal(AndroidApplication.getApplication())
    }

    fun checkDeviceEnvWithLocal(context: Context): Boolean {
        //预留，可能需要再次判断风控机制的检查
        return true
    }

    /**
     * 返回是否需要屏蔽 当前的广告
     */
    fun needBlockNetworkAdConf(networkConf: ObvavoAdNetworkConf): Boolean {
        // Debug builds are never blocked, whatever the network config says.
        if (AndroidApplication.isDebug()) {
            return false
        }
        // Any exception while reading data.adControl yields false (not blocked). The inner return
        // true statements leave the whole method because runCatching and run are inline.
        return runCatching {
            networkConf.data.adControl.run {
                // A flag is on only when its value parses to 0, and any other integer turns it
                // off. A missing code (the !! throws) or a non-numeric value falls back to true,
                // so a config lacking blockNoSim still blocks a device whose SIM is not ready.
                val blockSim: Boolean = runCatching {
                    Integer.parseInt(
                        find {
                            it.code == "blockNoSim"
                        }!!.value) == 0
                }.getOrDefault(true)
                if (blockSim && !DeviceTool.isReadySim()) {
                    return true
                }

                val blockEmulator: Boolean = runCatching {
                    Integer.parseInt(
                        find {
                            it.code == "blockEmulator"
                        }!!.value) == 0
                }.getOrDefault(true)
                if (blockEmulator && DeviceTool.isEmulator()) {
                    return true
                }

                val blockVpn: Boolean = runCatching {
                    Integer.parseInt(
                        find {
                            it.code == "blockVPN"
                        }!!.value) == 0
                }.getOrDefault(true)
                if (blockVpn) {
                    if (DeviceTool.isVPNConnect(AndroidApplication.getApplication())) {
                        return true
                    }
                }

                val blockADB: Boolean = runCatching {
                    Integer.parseInt(
                        find {
                            it.code == "blockADB"
                        }!!.value) == 0
                }.getOrDefault(true)
                if (blockADB) {
                    if (DeviceTool.isAdbConnect(AndroidApplication.getApplication())) {
                        return true
                    }
                }

                val blockDevelopment: Boolean = runCatching {
                    Integer.parseInt(
                        find {
                            it.code == "blockDevelopment"
                        }!!.value) == 0
                }.getOrDefault(true)
                if (blockDevelopment) {
                    if (DeviceTool.isDevelopmentSettingsEnabled(AndroidApplication.getApplication())) {
                        return true
                    }
                }

                val blockRoot: Boolean = runCatching {
                    Integer.parseInt(
                        find {
                            it.code == "blockRoot"
                        }!!.value) == 0
                }.getOrDefault(true)
                if (blockRoot && DeviceTool.isDeviceRooted()) {
                    return true
                }

                // No enabled check matched, so this network's ad is not blocked.
                false
            }
        }.getOrDefault(false)
    }
}

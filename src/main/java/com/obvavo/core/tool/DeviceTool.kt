/*
 * Static device-state probes for root, emulator, debuggable build, VPN, SIM readiness, developer
 * options and USB adb or MTP modes, each returning a single Boolean. Several delegate to the
 * utilcode DeviceUtils and PhoneUtils helpers. The rest query system services or sticky broadcasts
 * directly and turn any thrown error into false, so those calls never pass an exception to the
 * caller.
 */
package com.obvavo.core.tool

import android.content.Context
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.net.ConnectivityManager
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.PhoneUtils

class DeviceTool {
    companion object {

        /**
         * 是否 root
         */
        @JvmStatic
        fun isDeviceRooted(): Boolean {
            return DeviceUtils.isDeviceRooted()
        }

        /**
         * 是否VPN连接中
         */
        @JvmStatic
        fun isVPNConnect(context: Context): Boolean {
            return try {
                val cm =
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                // getNetworkInfo(TYPE_VPN) returns null when no VPN network exists, and the elvis
                // operator maps that case to false.
                val vpnInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_VPN)
                vpnInfo?.isConnected ?: false
            } catch (e: Throwable) {
                false
            }
        }

        /**
         * 开发者选项是否打开
         */
        @JvmStatic
        fun isDevelopmentSettingsEnabled(context: Context): Boolean {
            return DeviceUtils.isDevelopmentSettingsEnabled()
        }

        /**
         * 是否模拟器
         */
        @JvmStatic
        fun isEmulator(): Boolean {
            return DeviceUtils.isEmulator()
        }

        /**
         * Sim 卡是否准备好
         */
        @JvmStatic
        fun isReadySim(): Boolean {
            return PhoneUtils.isSimCardReady()
        }


        /**
         * 是否 Debug
         */
        @JvmStatic
        fun isDebuggable(context: Context): Boolean {
            return try {
                // Reads this app's own ApplicationInfo and tests the FLAG_DEBUGGABLE bit, so any
                // nonzero result means the installed build is marked debuggable.
                0 != (context.packageManager.getApplicationInfo(context.packageName, 0).flags
                        and ApplicationInfo.FLAG_DEBUGGABLE)
            } catch (e: Throwable) {
                false
            }
        }

        /**
         * ADB 是否打开状态
         */
        @JvmStatic
        fun isAdbConnect(context: Context): Boolean {
            return try {
                val filter = IntentFilter("android.hardware.usb.action.USB_STATE")
                filter.addAction("android.hardware.usb.action.USB_STATE")
                // Registering with a null receiver only returns the current sticky USB_STATE
                // intent, without subscribing to future broadcasts. If no such intent exists, the
                // !! throws and the catch returns false.
                val intent = context.registerReceiver(null, filter)!!
                intent.getBooleanExtra("adb", false)
            } catch (e: Throwable) {
                false
            }
        }

        /**
         * USB MTP(传输文件)是否开启
         */
        @JvmStatic
        fun isMtpUSBConnect(context: Context): Boolean {
            return try {
                val filter = IntentFilter("android.hardware.usb.action.USB_STATE")
                filter.addAction("android.hardware.usb.action.USB_STATE")
                val intent = context.registerReceiver(null, filter)!!
                // This is the same sticky-broadcast read as the adb check, but it reads the mtp
                // extra, which defaults to false when absent.
                intent.getBooleanExtra("mtp", false)
            } catch (e: Throwable) {
                false
            }
        }

    }
}

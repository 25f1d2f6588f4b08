/*
 * Makes three of the parent's switch queries depend on
 * DeviceEnvFactory.S_INSTANCE.checkDeviceEnvWithControl(). When that check returns false, the
 * callback is answered at once with a fixed value and no parent call is made. Otherwise the
 * arguments go to the parent implementation unchanged.
 */
package com.obvavo.ads.manager

import com.obvavo.ads.factory3.DeviceEnvFactory
import com.obvavo.core.net.RequestApiService

class RequestApiServiceV2 : RequestApiService() {

    override fun obtainAntiAddictedSwitch(
        packName: String,
        versionName: String,
        result: RequestApiService.Result<Boolean>?
    ) {
        //设备环境检查未通过时，直接返回true
        if(!DeviceEnvFactory.S_INSTANCE.checkDeviceEnvWithControl()){
            // The callback is nullable, so when none is given this path reports nothing.
            result?.call(true)
        } else {
            super.obtainAntiAddictedSwitch(packName, versionName, result)
        }
    }

    override fun obtainLoginSwitch(
        packageName: String,
        versionName: String,
        result: RequestApiService.Result<Boolean>?
    ) {
        //设备环境检查未通过时，直接返回true
        if(!DeviceEnvFactory.S_INSTANCE.checkDeviceEnvWithControl()){
            result?.call(true)
        } else {
            super.obtainLoginSwitch(packageName, versionName, result)
        }
    }

    override fun obtainCollectionGameSwitch(
        packName: String,
        versionName: String,
        callback: RequestApiService.Result<Int>
    ) {
        //设备环境检查未通过时，直接返回1
        if(!DeviceEnvFactory.S_INSTANCE.checkDeviceEnvWithControl()){
            // The callback is non-null here, so a failed check always delivers 1 to the caller.
            callback.call(1)
        } else {
            super.obtainCollectionGameSwitch(packName, versionName, callback)
        }
    }
}

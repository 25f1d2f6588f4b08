/*
 * Native express variant for the native_v22 layout, inflated when the object is constructed rather
 * than on demand. Every switchAdContainer call hands that same instance to the base class's
 * mCurrentAdContainerSafety, and fillBasicStyle adds no styling.
 */
package com.obvavo.ads.expand

import android.app.Activity
import com.obvavo.ads.NativeAd
import com.obvavo.ads.R
import com.obvavo.ads.SelfRenderAdContainer
import com.obvavo.core.tool.LogTool
import com.obvavo.core.tool.MapWrapper

class NativeExpressV22Impl(activityContext: Activity, mapWrapper: MapWrapper, mNativeAd: NativeAd) : NativeExpressApi(activityContext, mapWrapper, mNativeAd) {

    /**
     * Holds the native_v22 layout. If inflation fails, switching only logs.
     */
    private val mV22Container: SelfRenderAdContainer? = inflateContainer(R.layout.native_v22)

    override fun fillBasicStyle(selfRenderAdContainer: SelfRenderAdContainer) {
    }

    override fun switchAdContainer() {
        mV22Container?.let {
            mCurrentAdContainerSafety.set(it)
            return
        }
        LogTool.e(this::class.java.simpleName, "inflate native express ad container failed : native_v22")
    }

}

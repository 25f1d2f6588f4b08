/*
 * Native express variant for native_v40: the layout is inflated during construction, each
 * switchAdContainer call reuses that instance as the current container, a null inflation result is
 * only logged, and fillBasicStyle is left empty.
 */
package com.obvavo.ads.expand

import android.app.Activity
import com.obvavo.ads.NativeAd
import com.obvavo.ads.R
import com.obvavo.ads.SelfRenderAdContainer
import com.obvavo.core.tool.LogTool
import com.obvavo.core.tool.MapWrapper

class NativeExpressV40Impl(activityContext: Activity, mapWrapper: MapWrapper, mNativeAd: NativeAd) : NativeExpressApi(activityContext, mapWrapper, mNativeAd) {

    private val mV40Container: SelfRenderAdContainer? = inflateContainer(R.layout.native_v40)

    override fun fillBasicStyle(selfRenderAdContainer: SelfRenderAdContainer) {
    }

    override fun switchAdContainer() {
        mV40Container?.let {
            mCurrentAdContainerSafety.set(it)
            return
        }
        LogTool.e(this::class.java.simpleName, "inflate native express ad container failed : native_v40")
    }

}

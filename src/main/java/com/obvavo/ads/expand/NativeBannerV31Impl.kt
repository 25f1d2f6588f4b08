/*
 * Banner variant whose switchAdContainer publishes its single native_banner_v31 layout through the
 * base class's mCurrentAdContainerSafety.
 */
package com.obvavo.ads.expand

import android.app.Activity
import com.obvavo.ads.BannerAd
import com.obvavo.ads.R
import com.obvavo.ads.SelfRenderAdContainer
import com.obvavo.core.tool.MapWrapper

class NativeBannerV31Impl(context: Activity, mapWrapper: MapWrapper, bannerAd: BannerAd) : NativeBannerApi(context, mapWrapper, bannerAd) {

    /**
     * Inflates native_banner_v31. Lazy, so it is built on first switch and reused.
     */
    private val mV31Layout by lazy {
        inflateContainer(R.layout.native_banner_v31)
    }

    /**
     * Left empty, so the layout is shown exactly as inflated.
     */
    override fun fillBasicStyle(selfRenderAdContainer: SelfRenderAdContainer) {
    }

    override fun switchAdContainer() {
        mCurrentAdContainerSafety.set(mV31Layout)
    }

}

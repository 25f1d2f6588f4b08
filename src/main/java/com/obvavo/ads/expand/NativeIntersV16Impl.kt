/*
 * Builds the V16 full-screen native interstitial on NativeIntersApi. switchAdContainer inflates
 * native_inters_v16 on first use, caches it and publishes it through mCurrentAdContainerSafety on
 * every call, with no close/hint exchange. fillBasicStyle forwards to the static fillV16Style.
 */
package com.obvavo.ads.expand

import android.app.Activity
import com.obvavo.ads.InterstitialAd
import com.obvavo.ads.R
import com.obvavo.ads.SelfRenderAdContainer
import com.obvavo.core.tool.MapWrapper

/**全屏插屏 配色+布局 V16 */
class NativeIntersV16Impl(
        activityContext: Activity, mapWrapper: MapWrapper,
        mInterstitialAd: InterstitialAd
) : NativeIntersApi(activityContext, mapWrapper, mInterstitialAd){

    private var mSelfRenderAdContainer : SelfRenderAdContainer? = null

    /**切换内容容器*/
    override fun switchAdContainer() {
        var adContainer = mSelfRenderAdContainer
        // Only a non-null result is cached, so inflation is retried on each call until it
        // succeeds.
        if(adContainer == null){
            adContainer = inflateContainer(R.layout.native_inters_v16)
            mSelfRenderAdContainer = adContainer
        }
        if(adContainer != null){
            mCurrentAdContainerSafety.set(adContainer)
        }
    }

    override fun fillBasicStyle(selfRenderAdContainer: SelfRenderAdContainer) {
        fillV16Style(mActivityContext, selfRenderAdContainer)
    }

    companion object{
        fun fillV16Style(activityContext: Activity, selfRenderAdContainer: SelfRenderAdContainer){

        }
    }
}

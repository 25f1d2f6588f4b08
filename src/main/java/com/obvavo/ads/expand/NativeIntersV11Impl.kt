/*
 * Builds the V11 full-screen native interstitial on NativeIntersApi with no title or description
 * styling. switchAdContainer inflates native_inters_v11 once and reuses the cached container on
 * later calls. fillBasicStyle forwards to the static fillV11Style.
 */
package com.obvavo.ads.expand

import android.app.Activity
import com.obvavo.ads.InterstitialAd
import com.obvavo.ads.R
import com.obvavo.ads.SelfRenderAdContainer
import com.obvavo.core.tool.MapWrapper

/**全屏插屏 配色+布局 V11 */
class NativeIntersV11Impl(
        activityContext: Activity, mapWrapper: MapWrapper,
        mInterstitialAd: InterstitialAd
) : NativeIntersApi(activityContext, mapWrapper, mInterstitialAd){

    private var mSelfRenderAdContainer : SelfRenderAdContainer? = null

    /**切换内容容器*/
    override fun switchAdContainer() {
        var adContainer = mSelfRenderAdContainer
        if(adContainer == null){
            adContainer = inflateContainer(R.layout.native_inters_v11)
            mSelfRenderAdContainer = adContainer
        }
        // A null result from inflateContainer leaves the container already held by
        // mCurrentAdContainerSafety unchanged.
        if(adContainer != null){
            adContainer.exchangeCloseAndHintPosition()
            mCurrentAdContainerSafety.set(adContainer)
        }
    }

    override fun fillBasicStyle(selfRenderAdContainer: SelfRenderAdContainer) {
        fillV11Style(mActivityContext, selfRenderAdContainer)
    }

    companion object{
        fun fillV11Style(activityContext: Activity, selfRenderAdContainer: SelfRenderAdContainer){

        }
    }
}

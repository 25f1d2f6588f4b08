/*
 * Builds the V10 full-screen native interstitial on NativeIntersApi. switchAdContainer inflates
 * native_inters_v10 only once and styles its title and description. It caches the container, and
 * on every call it swaps the close and hint positions before publishing the container through
 * mCurrentAdContainerSafety. fillBasicStyle then passes the container to the static fillV10Style.
 */
package com.obvavo.ads.expand

import android.app.Activity
import com.obvavo.ads.InterstitialAd
import com.obvavo.ads.R
import com.obvavo.ads.SelfRenderAdContainer
import com.obvavo.core.tool.MapWrapper

/**全屏插屏 配色+布局 V10 */
class NativeIntersV10Impl(
        activityContext: Activity, mapWrapper: MapWrapper,
        mInterstitialAd: InterstitialAd
) : NativeIntersApi(activityContext, mapWrapper, mInterstitialAd){

    /**
     * Stays null until an inflation succeeds, so a failed inflateContainer is retried on the next
     * switch.
     */
    private var mSelfRenderAdContainer : SelfRenderAdContainer? = null

    /**切换内容容器*/
    override fun switchAdContainer() {
        var adContainer = mSelfRenderAdContainer
        if(adContainer == null){
            adContainer = inflateContainer(R.layout.native_inters_v10)
            adContainer?.fillTitleStyle()
            adContainer?.fillDescStyle()
            mSelfRenderAdContainer = adContainer
        }
        if(adContainer != null){
            adContainer.exchangeCloseAndHintPosition()
            mCurrentAdContainerSafety.set(adContainer)
        }
    }

    override fun fillBasicStyle(selfRenderAdContainer: SelfRenderAdContainer) {
        fillV10Style(activity, selfRenderAdContainer)
    }

    companion object{
        fun fillV10Style(activityContext: Activity, selfRenderAdContainer: SelfRenderAdContainer){

        }
    }
}

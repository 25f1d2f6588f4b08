/*
 * Builds the V13 full-screen native interstitial on NativeIntersApi. It lazily inflates
 * native_inters_v13, styles its description once, swaps the close and hint positions on every
 * switch and publishes the container through mCurrentAdContainerSafety. Unlike the other versions,
 * it replaces attachAnimToCtaBtn with an empty body.
 */
package com.obvavo.ads.expand

import android.app.Activity
import android.view.View
import com.obvavo.ads.InterstitialAd
import com.obvavo.ads.R
import com.obvavo.ads.SelfRenderAdContainer
import com.obvavo.core.tool.MapWrapper

/**全屏插屏 配色+布局 V13 */
class NativeIntersV13Impl(
        activityContext: Activity, mapWrapper: MapWrapper,
        mInterstitialAd: InterstitialAd
) : NativeIntersApi(activityContext, mapWrapper, mInterstitialAd){

    private var mSelfRenderAdContainer : SelfRenderAdContainer? = null

    /**
     * Does not call super, so nothing the base class would attach to ctaBtn is applied through
     * this method.
     */
    override fun attachAnimToCtaBtn(ctaBtn: View) {
        //不需要动画
    }

    /**切换内容容器*/
    override fun switchAdContainer() {
        var adContainer = mSelfRenderAdContainer
        if(adContainer == null){
            adContainer = inflateContainer(R.layout.native_inters_v13)
            adContainer?.fillDescStyle()
            mSelfRenderAdContainer = adContainer
        }
        if(adContainer != null){
            adContainer.exchangeCloseAndHintPosition()
            mCurrentAdContainerSafety.set(adContainer)
        }
    }

    override fun fillBasicStyle(selfRenderAdContainer: SelfRenderAdContainer) {
        fillV13Style(mActivityContext, selfRenderAdContainer)
    }

    companion object{
        fun fillV13Style(activityContext: Activity, selfRenderAdContainer: SelfRenderAdContainer){

        }
    }
}

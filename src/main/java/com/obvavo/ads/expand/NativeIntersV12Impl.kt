/*
 * Builds the V12 full-screen native interstitial on NativeIntersApi. switchAdContainer lazily
 * inflates native_inters_v12 and styles its description only on that first inflation. It then
 * publishes the cached container through mCurrentAdContainerSafety, and fillBasicStyle forwards to
 * the static fillV12Style.
 */
package com.obvavo.ads.expand

import android.app.Activity
import com.obvavo.ads.InterstitialAd
import com.obvavo.ads.R
import com.obvavo.ads.SelfRenderAdContainer
import com.obvavo.core.tool.MapWrapper

/**全屏插屏 配色+布局 V12 */
class NativeIntersV12Impl(
        activityContext: Activity, mapWrapper: MapWrapper,
        mInterstitialAd: InterstitialAd
) : NativeIntersApi(activityContext, mapWrapper, mInterstitialAd){

    private var mSelfRenderAdContainer : SelfRenderAdContainer? = null

    /**切换内容容器*/
    override fun switchAdContainer() {
        var adContainer = mSelfRenderAdContainer
        if(adContainer == null){
            adContainer = inflateContainer(R.layout.native_inters_v12)
            adContainer?.fillDescStyle()
            mSelfRenderAdContainer = adContainer
        }
        // The close/hint exchange runs on every switch, including reuse of the cached container,
        // while fillDescStyle runs only once.
        if(adContainer != null){
            adContainer.exchangeCloseAndHintPosition()
            mCurrentAdContainerSafety.set(adContainer)
        }
    }

    override fun fillBasicStyle(selfRenderAdContainer: SelfRenderAdContainer) {
        fillV12Style(mActivityContext, selfRenderAdContainer)
    }

    companion object{

        fun fillV12Style(activityContext: Activity, selfRenderAdContainer: SelfRenderAdContainer){

        }
    }
}

/*
 * Builds the V15 full-screen native interstitial on NativeIntersApi. switchAdContainer lazily
 * inflates and caches native_inters_v15 with no extra styling and no close/hint exchange.
 * fillBasicStyle stops the CTA animation, resizes the dialog window and then forwards to the
 * static fillV15Style.
 */
package com.obvavo.ads.expand

import android.app.Activity
import android.view.WindowManager
import com.obvavo.ad.AdPlatformType
import com.obvavo.ads.InterstitialAd
import com.obvavo.ads.R
import com.obvavo.ads.SelfRenderAdContainer
import com.obvavo.core.AndroidApplication
import com.obvavo.core.tool.MapWrapper

/**全屏插屏 配色+布局 V15 */
class NativeIntersV15Impl(
        activityContext: Activity, mapWrapper: MapWrapper,
        mInterstitialAd: InterstitialAd
) : NativeIntersApi(activityContext, mapWrapper, mInterstitialAd){

    private var mSelfRenderAdContainer : SelfRenderAdContainer? = null

    /**切换内容容器*/
    override fun switchAdContainer() {
        var adContainer = mSelfRenderAdContainer
        if(adContainer == null){
            adContainer = inflateContainer(R.layout.native_inters_v15)
            mSelfRenderAdContainer = adContainer
        }
        if(adContainer != null){
            mCurrentAdContainerSafety.set(adContainer)
        }
    }

    override fun fillBasicStyle(selfRenderAdContainer: SelfRenderAdContainer) {
        //不需要CTA按钮轮播动画
        stopCtaAnim()

        //宽度填充为全屏，非华为平台高度自适应
        mAlertDialog.window?.attributes?.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
            // On HUAWEI the height keeps whatever value the dialog window already had.
            if(AndroidApplication.queryAdPlatform() != AdPlatformType.HUAWEI){
                height = WindowManager.LayoutParams.WRAP_CONTENT
            }
            mAlertDialog.window?.attributes = this
        }
        fillV15Style(activity, selfRenderAdContainer)
    }

    companion object{
        fun fillV15Style(activityContext: Activity, selfRenderAdContainer: SelfRenderAdContainer){

        }
    }
}

package com.obvavo.ads.expand

import android.app.Activity
import com.obvavo.ads.InterstitialAd
import com.obvavo.ads.R
import com.obvavo.ads.SelfRenderAdContainer
import com.obvavo.core.tool.MapWrapper
import kotlin.random.Random

/**
 * Interstitial that picks one of four layouts at random on every container switch.
 */
class NativeIntersMS2Impl(activityContext: Activity, mapWrapper: MapWrapper, mInterstitialAd: InterstitialAd)
    : NativeIntersApi(activityContext, mapWrapper, mInterstitialAd) {

    private var mV10Container: SelfRenderAdContainer? = null
    private var mV11Container: SelfRenderAdContainer? = null
    private var mV12Container: SelfRenderAdContainer? = null
    private var mV13Container: SelfRenderAdContainer? = null

    /**
     * Only the first branch whose field equals the current container applies its variant style.
     * When none matches, nothing is styled.
     */
    override fun fillBasicStyle(selfRenderAdContainer: SelfRenderAdContainer) {
        when {
            mCurrentAdContainerSafety.equals(mV10Container) -> {
                NativeIntersV10Impl.fillV10Style(mActivityContext, mV10Container!!)
            }
            mCurrentAdContainerSafety.equals(mV11Container) -> {
                NativeIntersV11Impl.fillV11Style(mActivityContext, mV11Container!!)
            }
            mCurrentAdContainerSafety.equals(mV12Container) -> {
                NativeIntersV12Impl.fillV12Style(mActivityContext, mV12Container!!)
            }
            mCurrentAdContainerSafety.equals(mV13Container) -> {
                NativeIntersV13Impl.fillV13Style(mActivityContext, mV13Container!!)
            }
        }
    }

    override fun switchAdContainer() {
        var currentAdContainer: SelfRenderAdContainer? = null
        // nextInt(4) yields 0 to 3 with equal odds, so consecutive switches can land on different
        // layouts.
        when (Random.nextInt(4)) {
            0 -> {
                // V10
                mV10Container.let {
                    if (it == null) {
                        // A newly inflated V10 gets both title and description styling. V11 to V13
                        // get only description styling.
                        currentAdContainer = inflateContainer(R.layout.native_inters_v10)?.also { container ->
                            fillTitleStyle(container)
                            fillDescStyle(container)
                        }
                    } else {
                        currentAdContainer = it
                    }
                }
            }
            1 -> {
                // V11
                mV11Container.let {
                    if (it == null) {
                        currentAdContainer = inflateContainer(R.layout.native_inters_v11)?.also { container ->
                            fillDescStyle(container)
                        }
                    } else {
                        currentAdContainer = it
                    }
                }
            }
            2 -> {
                // V12
                mV12Container.let {
                    if (it == null) {
                        currentAdContainer = inflateContainer(R.layout.native_inters_v12)?.also { container ->
                            fillDescStyle(container)
                        }
                    } else {
                        currentAdContainer = it
                    }
                }
            }
            3 -> {
                // V13
                mV13Container.let {
                    if (it == null) {
                        currentAdContainer = inflateContainer(R.layout.native_inters_v13)?.also { container ->
                            fillDescStyle(container)
                        }
                    } else {
                        currentAdContainer = it
                    }
                }
            }
        }
        // If inflation failed, currentAdContainer stays null. The CTA/hint swap is then skipped
        // and the previous container stays current.
        currentAdContainer?.let {
            // The CTA and hint are swapped before the container becomes current, so it is already
            // in final form when used.
            exchangeCtaAndHintPosition(it)
            mCurrentAdContainerSafety.set(it)
        }
    }

}

/*
 * Interstitial variant that picks one of four layouts at random each time the container is
 * switched. switchAdContainer draws 0 to 3, inflates the matching native_inters_v10 to v13 layout
 * on first use and caches it, and applies gradient text styles once at inflation. It then
 * randomizes the close and hint placement before publishing the container as current.
 * fillBasicStyle later recognizes a cached container by equality and hands it to the matching
 * static style helper of the V10 to V13 classes.
 */
package com.obvavo.ads.expand

import android.app.Activity
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.obvavo.ads.InterstitialAd
import com.obvavo.ads.R
import com.obvavo.ads.SelfRenderAdContainer
import com.obvavo.core.tool.MapWrapper
import kotlin.random.Random

class NativeIntersMS2Impl(activityContext: Activity, mapWrapper: MapWrapper, mInterstitialAd: InterstitialAd)
    : NativeIntersApi(activityContext, mapWrapper, mInterstitialAd) {

    /**
     * Each field stays null until its branch first inflates successfully, and fillBasicStyle
     * matches only against these fields.
     */
    private var mV10Container: SelfRenderAdContainer? = null
    private var mV11Container: SelfRenderAdContainer? = null
    private var mV12Container: SelfRenderAdContainer? = null
    private var mV13Container: SelfRenderAdContainer? = null

    /**
     * Only the first branch whose field is the given container applies its variant style.
     * When none matches, nothing is styled.
     */
    override fun fillBasicStyle(selfRenderAdContainer: SelfRenderAdContainer) {
        when {
            selfRenderAdContainer == mV10Container -> {
                // The !! cannot fail here, because a non-null container that equals the field
                // means the field is non-null.
                NativeIntersV10Impl.fillV10Style(mActivityContext, mV10Container!!)
            }
            selfRenderAdContainer == mV11Container -> {
                NativeIntersV11Impl.fillV11Style(mActivityContext, mV11Container!!)
            }
            selfRenderAdContainer == mV12Container -> {
                NativeIntersV12Impl.fillV12Style(mActivityContext, mV12Container!!)
            }
            selfRenderAdContainer == mV13Container -> {
                NativeIntersV13Impl.fillV13Style(mActivityContext, mV13Container!!)
            }
        }
    }

    override fun switchAdContainer() {
        var currentAdContainer: SelfRenderAdContainer? = null
        // nextInt(4) returns 0 to 3, so each layout has an equal chance on every call, and
        // consecutive calls may show different layouts.
        when (Random.nextInt(4)) {
            0 -> {
                // V10
                mV10Container.let {
                    if (it == null) {
                        // Only V10 gets the title gradient, and only at inflation; a cached
                        // container keeps the shader set then. A null inflation leaves the field
                        // null, so the next draw of 0 retries.
                        currentAdContainer = inflateContainer(R.layout.native_inters_v10)?.also { container ->
                            container.fillTitleStyle()
                            container.fillDescStyle()
                            mV10Container = container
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
                            container.fillDescStyle()
                            mV11Container = container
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
                            container.fillDescStyle()
                            mV12Container = container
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
                            container.fillDescStyle()
                            mV13Container = container
                        }
                    } else {
                        currentAdContainer = it
                    }
                }
            }
        }
        // If inflation failed, currentAdContainer stays null. The close/hint swap is then skipped
        // and the previous container stays current.
        currentAdContainer?.let {
            // The close and hint are swapped before the container becomes current, so it is already
            // in final form when used.
            it.exchangeCloseAndHintPosition()
            mCurrentAdContainerSafety.set(it)
        }
    }

}

/**
 * Builds a vertical gradient from y 0 to the paint's text size. The three stops are spread evenly
 * because positions is null, and CLAMP repeats the last color below that span. Nothing happens
 * when the title view is absent.
 */
fun SelfRenderAdContainer.fillTitleStyle(){
    findViewById<TextView>(R.id.native_inters_title)?.apply {
        val linearGradient = LinearGradient(0f, 0f, 0f, paint.textSize, intArrayOf(
            Color.parseColor("#F7FF88"), Color.parseColor("#FAFEA7"), Color.parseColor("#FFFFF5")
        ), null, Shader.TileMode.CLAMP)
        paint.shader = linearGradient
    }
}

/**
 * Same gradient geometry as the title, with a different color set, applied to the description
 * view.
 */
fun SelfRenderAdContainer.fillDescStyle(){
    findViewById<TextView>(R.id.native_inters_desc).apply {
        val linearGradient = LinearGradient(0f, 0f, 0f, paint.textSize, intArrayOf(
            Color.parseColor("#FC3100"), Color.parseColor("#F0560C"), Color.parseColor("#D49055")
        ), null, Shader.TileMode.CLAMP)
        paint.shader = linearGradient
    }
}

/**
 * One random boolean puts the close button and the hint on opposite sides. For example, true gives
 * close a bias of 0.1 (near the left) and hint 0.9. The bias changes only under ConstraintLayout
 * params, and reassigning layoutParams requests a new layout.
 */
fun SelfRenderAdContainer.exchangeCloseAndHintPosition(){
    val randomCloseBtnOnTheLeft = Random.nextBoolean()
    //1/10 和 9/10
    findViewById<View>(R.id.native_inters_close)?.apply {
        val lp = layoutParams
        if(lp is ConstraintLayout.LayoutParams){
            lp.horizontalBias = if(randomCloseBtnOnTheLeft) 0.1f else 0.9f
        }
        layoutParams = lp
    }

    findViewById<View>(R.id.native_inters_hint)?.apply {
        val lp = layoutParams
        if(lp is ConstraintLayout.LayoutParams){
            lp.horizontalBias = if(randomCloseBtnOnTheLeft) 0.9f else 0.1f
        }
        layoutParams = lp
    }
}

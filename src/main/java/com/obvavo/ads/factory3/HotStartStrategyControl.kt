/*
 * Decides which ad a hot start should show (splash, interstitial or none), once for each time one
 * Activity goes to background. Construction registers a background listener that stamps the time
 * the target activity goes to background. nextStrategy consumes that stamp, reads the ad type from
 * config and limits consecutive interstitials. unAttach must be called to unregister the listener,
 * which holds a reference to the activity.
 */
package com.obvavo.ads.factory3

import android.app.Activity
import androidx.annotation.IntDef
import com.obvavo.ads.manager.ObvavoAdConfSyncManager
import com.obvavo.core.tool.ActivityLifecycleTask
import java.util.concurrent.atomic.AtomicInteger

/**
 * 热启动广告策略控制
 */
class HotStartStrategyControl(targetActivity: Activity) {

    companion object {

        /**
         * 热启动什么类型都不显示
         */
        const val TYPE_HOT_START_NOTHING = -1

        /**
         * 热启动显示开屏广告
         */
        const val TYPE_HOT_START_SPLASH_AD = 0

        /**
         * 热启动显示插屏广告
         */
        const val TYPE_HOT_START_INTERS_AD = 1

        @IntDef(
            TYPE_HOT_START_NOTHING,
            TYPE_HOT_START_SPLASH_AD,
            TYPE_HOT_START_INTERS_AD
        )
        @Retention(AnnotationRetention.SOURCE)
        @Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.TYPE)
        annotation class HotStartAdType

    }

    private val backgroundListener = ActivityLifecycleTask.BackgroundListener { activity, backgrounded ->
        if (backgrounded && activity == targetActivity) {
            // Only a nonzero value matters, because nextStrategy treats 0 as no background entry
            // since the last call.
            mEnterBackTimestamp = System.currentTimeMillis()
        }
    }

    /**
     * 连续使用插屏广告的次数，达到配置的上限后重置
     */
    private val useIntersCount = AtomicInteger(0)
    private var mEnterBackTimestamp: Long = 0

    init {
        ActivityLifecycleTask.getInstance().addBackListener(backgroundListener)
    }

    fun unAttach() {
        ActivityLifecycleTask.getInstance().removeBackListener(backgroundListener)
    }

    /**
     * 下一个策略类型
     */
    fun nextStrategy(): Int {
        var result = TYPE_HOT_START_NOTHING
        // Without a background entry since the last call, the result stays TYPE_HOT_START_NOTHING.
        if (mEnterBackTimestamp != 0L) {
            when (readUseHostStartAdType()) {
                TYPE_HOT_START_INTERS_AD -> {
                    // With a configured limit of 2, successive calls yield interstitial (count 1),
                    // interstitial (count 2), nothing (count reset to 0), then interstitial again.
                    if (useIntersCount.get() == ObvavoAdConfSyncManager.S_INSTANCE.readUseHotStartIntersAdContinuous()) {
                        useIntersCount.set(0)
                    } else {
                        useIntersCount.addAndGet(1)
                        result = TYPE_HOT_START_INTERS_AD
                    }
                }
                TYPE_HOT_START_SPLASH_AD -> {
                    result = TYPE_HOT_START_SPLASH_AD
                }
            }
            // Clearing the stamp makes each background entry produce at most one strategy.
            mEnterBackTimestamp = 0
        }
        return result
    }

    private fun readUseHostStartAdType(): @HotStartAdType Int {
        val dto = ObvavoAdConfSyncManager.S_INSTANCE.readAdControlByCode("hostStartAdType")
        // A missing entry, a non-integer value, or any number other than 0 or 1 all fall back to
        // the splash ad.
        if (dto == null) {
            return TYPE_HOT_START_SPLASH_AD
        }
        return runCatching {
            dto.value.toInt().run {
                when (this) {
                    TYPE_HOT_START_SPLASH_AD -> TYPE_HOT_START_SPLASH_AD
                    TYPE_HOT_START_INTERS_AD -> TYPE_HOT_START_INTERS_AD
                    else -> TYPE_HOT_START_SPLASH_AD
                }
            }
        }.getOrDefault(TYPE_HOT_START_SPLASH_AD)
    }

}

package com.obvavo.ads.factory3

import android.app.Activity
import android.widget.FrameLayout
import com.obvavo.ads.Ad
import com.obvavo.ads.AdStyle
import com.obvavo.ads.AdType
import com.obvavo.ads.core.conf.AdChannelGameDTO
import com.obvavo.ads.manager.ObvavoAdConfSyncManager
import com.obvavo.core.Const
import com.obvavo.core.ObvavoActivityLifecycleCallback
import com.obvavo.core.tool.MapWrapper
import com.obvavo.core.tool.RandomTool
import com.obvavo.core.tool.SmoothWeightedAccess
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

/**
 * 广告工厂基类：按配置的权重轮流取广告位
 */
abstract class BaseAdFactory<T : Ad> : CoroutineScope by MainScope() {

    /**
     * 当前安装的广告位配置，未安装时为空
     */
    @Volatile
    var targetAdConfSWA: SmoothWeightedAccess<AdChannelGameDTO>? = null

    /**
     * 是否正在加载或展示
     */
    val isLoadingFlag = AtomicBoolean(false)

    /**
     * 上次展示广告的时间
     */
    val lastShowTimeStamp = AtomicLong(0)

    /**
     * 每个activity当前工作的广告，null 表示没有
     */
    val currentWorkAdMap: MutableMap<Activity, T?> = Collections.synchronizedMap(WeakHashMap())

    init {
        // The factory installs the cached configs of its types when it is created.
        initFactory(ObvavoAdConfSyncManager.S_INSTANCE.readAdConfByAdType(*obtainSupportType()))
    }

    abstract fun obtainSupportType(): Array<AdType>

    /**
     * Each config gets its weight, at least 1, so every placement comes round.
     */
    open fun initFactory(adChannelGameDTOS: List<AdChannelGameDTO>) {
        targetAdConfSWA = SmoothWeightedAccess.create {
            adChannelGameDTOS.forEach { add(it, it.weight.coerceAtLeast(1)) }
        }
    }

    /**
     * True when at least interval() ms have passed since the last show.
     */
    fun checkIntervalTime(interval: () -> Long): Boolean {
        return System.currentTimeMillis() - lastShowTimeStamp.get() >= interval()
    }

    fun createTargetAdParams(adChannelGameDTO: AdChannelGameDTO): MapWrapper {
        return MapWrapper.create()
            .put(Const.AD_PLACEMENT_ID_KEY, adChannelGameDTO.id)
            .put(Const.AD_TYPE_KEY, AdType.positionByType(adChannelGameDTO.adType, AdType.FAILED_AD))
            .put(Const.AD_STYLE_KEY, AdStyle.positionByStyle(adChannelGameDTO.adStyle, null))
            .put(Const.AD_CLICK_STRATEGY_GROUP_KEY, ObvavoAdConfSyncManager.parsingClickStrategy(adChannelGameDTO))
    }

    /**
     * Drops the activity's entry from the map once the activity is destroyed.
     */
    fun removeWhenDestroyed(activity: Activity, map: MutableMap<Activity, *>) {
        activity.application.registerActivityLifecycleCallbacks(object : ObvavoActivityLifecycleCallback() {
            override fun onActivityDestroyed(destroyed: Activity) {
                if (destroyed === activity) {
                    map.remove(activity)
                    activity.application.unregisterActivityLifecycleCallbacks(this)
                }
            }
        })
    }

    companion object {

        /**
         * The activity's content layout, null when it has none.
         */
        fun obtainAcContainer(activity: Activity): FrameLayout? {
            return activity.findViewById(android.R.id.content)
        }

        /**
         * Picks one element at random by weight: each element takes an interval as wide as its
         * weight. Null when the list is empty or all weights are 0.
         */
        fun <D> randomByWeight(list: List<D>, findWeight: FindWeight<D>): D? {
            var total = 0
            val intervals = list.map { element ->
                findWeight.find(element).clone().also {
                    it.minInterval = total
                    total += it.weight.coerceAtLeast(0)
                    it.maxInterval = total
                }
            }
            if (total <= 0) return null
            val value = RandomTool.sRandom.nextInt(total)
            return list[intervals.indexOfFirst { it.checkWeight(value) }]
        }
    }
}

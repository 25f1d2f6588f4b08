/*
 * Loads and shows rewarded video ads for an activity and keeps a per-activity cache of preloaded
 * ads that are ready to play. A show request passes an interval check and a config check, then
 * runs on the main thread. There it takes placement configs from the weighted selector one
 * distinct config at a time, uses a cached ready ad or loads a new one, and shows the first ad
 * that loads. When playback ends, the caller's listener gets the result and a fresh preload is
 * scheduled. Show and preload coordinate through the cache map, the in-flight ad map, the busy
 * flag and the last-show timestamp.
 */
package com.obvavo.ads.factory3

import android.app.Activity
import com.obvavo.ads.Ad
import com.obvavo.ads.AdType
import com.obvavo.ads.RewardVideoAd
import com.obvavo.ads.core.AdError
import com.obvavo.ads.core.conf.AdChannelGameDTO
import com.obvavo.ads.listen.RewardVideoAdListener
import com.obvavo.ads.manager.ObvavoAdConfSyncManager
import com.obvavo.core.statistics.ReportEventFactory
import com.obvavo.core.tool.ActivityLifecycleTask
import com.obvavo.core.tool.ObvavoPreferences
import com.obvavo.core.tool.LogTool
import com.obvavo.core.tool.SmoothWeightedAccess
import com.obvavo.core.tool.ThreadTool
import com.obvavo.core.tool.singleResume
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Singleton factory that handles only reward video ads and reuses the base factory's config
 * selection, coroutine scope and shared state.
 */
class RewardAdFactory : BaseAdFactory<RewardVideoAd>() {

    companion object {

        /**
         * Created on first access; the synchronized lazy mode guarantees that a single instance
         * exists across threads.
         */
        val S_INSTANCE: RewardAdFactory by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { RewardAdFactory() }

        private const val TAG = "RewardAdFactory"

        /**
         * Base listener that only reports analytics events; the load and show paths subclass it to
         * add their own handling.
         */
        private open class InnerRewardAdListener : RewardVideoAdListener {
            override fun onAdLoaded(ad: Ad) {
            }

            override fun onError(ad: Ad, adError: AdError) {
            }

            override fun onRewardVideoPlayStart(ad: Ad) {
                // Runs off the callback thread and swallows any failure so that reporting can't
                // disturb playback. The count picks a bucketed key: 7 gives v_Video_7, and 150
                // gives v_Video_100+.
                ThreadTool.executeOnAsyncThread {
                    runCatching {
                        val previousTimes = ObvavoPreferences.updateAndReadPlayVideoTotal()
                        val eventKey = "v_Video_${if (previousTimes <= 100) previousTimes.toString() else "100+"}"
                        ReportEventFactory.make().onEvent(eventKey)
                        ReportEventFactory.make().onEvent("s_Video")
                    }
                }
            }

            override fun onRewardVideoPlayEnd(ad: Ad) {
                ReportEventFactory.make().onEvent("c_Video")
            }

            override fun onReward(ad: Ad) {
                ReportEventFactory.make().onEvent("earn_reward")
            }

            override fun onRewardVideoPlayFailed(ad: Ad, adError: AdError) {
            }

            override fun onRewardVideoClose(ad: Ad) {
            }

            override fun onAdClicked(ad: Ad) {
                ReportEventFactory.make().onEvent("c_reward")
            }
        }

        /**
         * Caller-facing result: onFailed when nothing could be shown, and onReward with true or
         * false once playback finishes.
         */
        interface PubRewardVideoListener {
            fun onFailed()
            fun onReward(isReward: Boolean)
        }
    }

    override fun obtainSupportType(): Array<AdType> {
        return arrayOf(AdType.REWARD_VIDEO_AD)
    }

    /**
     * Holds, per activity, the preloaded ads whose load succeeded; show reuses them and preload
     * fills them.
     */
    private val cacheReadyRewardMap = ConcurrentHashMap<Activity, MutableList<RewardVideoAd>>()

    /**
     * Base initialization runs on the IO dispatcher and this returns before it finishes.
     */
    override fun initFactory(adChannelGameDTOS: List<AdChannelGameDTO>) {
        launch(Dispatchers.IO) {
            super.initFactory(adChannelGameDTOS)
        }
    }

    /**
     * Fire-and-forget entry point; the outcome reaches the caller only through the listener.
     */
    fun loadAndShowRewardAd(targetActivity: Activity, pubRewardVideoListener: PubRewardVideoListener?) {
        launch {
            loadAndShowRewardAdWithCoroutine(targetActivity, pubRewardVideoListener)
        }
    }

    private suspend fun loadAndShowRewardAdWithCoroutine(
        targetActivity: Activity,
        pubRewardVideoListener: PubRewardVideoListener?
    ) {
        // A false result from the interval gate, which is fed the configured reward interval,
        // fails the request before any ad work.
        if (!checkIntervalTime { ObvavoAdConfSyncManager.S_INSTANCE.obtainCallShowRewardIntervalTime() }) {
            LogTool.w(TAG, "due interval time control , block!!!")
            pubRewardVideoListener?.onFailed()
            return
        }
        // Read once into a local so that the null and size checks stay valid for the rest of the
        // call.
        val localTargetAdConfSWA = this@RewardAdFactory.targetAdConfSWA
        if (localTargetAdConfSWA == null || localTargetAdConfSWA.size() <= 0) {
            LogTool.w(TAG, "not install")
            pubRewardVideoListener?.onFailed()
            return
        }
        withContext(Dispatchers.Main) {
            // The flag is read and set on the main thread, so a second call made while one is
            // loading or showing fails here at once.
            if (isLoadingFlag.get()) {  // 正在加载或展示中，跳过
                pubRewardVideoListener?.onFailed()
                return@withContext
            }
            isLoadingFlag.set(true)
            val triedConfs = mutableListOf<AdChannelGameDTO>()
            // Each distinct config is tried at most once. next() may repeat a config, and the
            // repeat is skipped. A successful show breaks out, so triedConfs ends up holding
            // only the configs that failed before it.
            while (triedConfs.size != localTargetAdConfSWA.size()) {
                // The non-null assertion relies on the size check above: with at least one config,
                // next() is expected to return one.
                val targetConf = localTargetAdConfSWA.next()!!
                // 保证请求的广告位必须不同
                if (triedConfs.contains(targetConf)) continue
                // A cached ad is reused only if it is still ready. Otherwise it leaves the cache,
                // so a preload can fill its slot again, and a new ad is created for the same config.
                val cachedReadyAd = cacheReadyRewardMap[targetActivity]
                    ?.let { synchronized(it) { it.firstOrNull { ad -> ad.placementId == targetConf.id } } }
                    ?.also { if (!it.isReady()) cacheReadyRewardMap[targetActivity]?.remove(it) }
                    ?.takeIf { it.isReady() }
                // 命中缓存，可直接用
                val callShowAd = cachedReadyAd ?: createRewardVideoAd(targetActivity, targetConf)
                // Records the in-flight ad so that preloadRewardAd skips its placement and the
                // check after the loop can tell whether anything was shown.
                currentWorkAdMap[targetActivity] = callShowAd
                val isLoadSuccess = if (callShowAd.isReady()) {
                    LogTool.d(TAG, "reward video ad hit cache , id = ${callShowAd.placementId}")
                    true
                } else {
                    // 超时设定为5s
                    withTimeoutOrNull(5000) {
                        // On timeout withTimeoutOrNull cancels the wait and yields null, which
                        // counts as a failed load.
                        requestRewardVideoAd(callShowAd)
                    } ?: false
                }
                if (isLoadSuccess) {
                    LogTool.d(TAG, "show reward ad, id = ${callShowAd.placementId}")
                    // Shared by the listener methods: onReward sets it so that a later close does
                    // not report a second, false result.
                    var isReward = false
                    // Runs when playback ends. It stamps the show time, drops the ad from the
                    // cache so it is never shown twice, and notifies the caller. Once the activity
                    // is visible it waits 1 s, clears the in-flight entry and preloads while
                    // excluding failed configs. Example: with A, B and C, if A fails and B shows,
                    // then triedConfs is [A] and both B and C may be preloaded again.
                    val callback: (Boolean) -> Unit = { reward ->
                        lastShowTimeStamp.set(System.currentTimeMillis())
                        cacheReadyRewardMap[targetActivity]?.remove(callShowAd)
                        pubRewardVideoListener?.onReward(reward)
                        ActivityLifecycleTask.getInstance().runWhenTheActivityIsVisible(targetActivity) {
                            this@RewardAdFactory.launch {
                                delay(1000)
                                currentWorkAdMap[targetActivity] = null
                                // 重载，并排除使用过的相同广告位
                                preloadRewardAd(targetActivity) { config ->
                                    !triedConfs.map { it.id }.contains(config.id)
                                }
                            }
                        }
                    }
                    // Installs the show-phase listener on the same ad, and it covers playback
                    // failure, close and reward.
                    callShowAd.buildLoadAdConf().setAdListener(object : InnerRewardAdListener() {
                        override fun onRewardVideoPlayFailed(ad: Ad, adError: AdError) {
                            callback(isReward)
                        }

                        override fun onRewardVideoClose(ad: Ad) {
                            // A close without a reward reports false; after a reward the callback
                            // has already run, so the close is ignored.
                            if (!isReward) callback(false)
                        }

                        override fun onReward(ad: Ad) {
                            super.onReward(ad)
                            isReward = true
                            callback(isReward)
                        }
                    })
                    callShowAd.showAd()
                    // Also stamped when showAd is called, so the interval counts from the start of
                    // the show even before the callback stamps it again.
                    lastShowTimeStamp.set(System.currentTimeMillis())
                    // Leaves the in-flight entry set, which tells the check after the loop that an
                    // ad was shown.
                    break
                } else {
                    // Cleared so that, if every config fails, the check after the loop sees no ad.
                    currentWorkAdMap[targetActivity] = null
                }
                triedConfs.add(targetConf)
            }
            // Example: with three configs that all fail, triedConfs reaches size three, the loop
            // ends with a null entry, and the caller gets onFailed.
            if (currentWorkAdMap[targetActivity] == null) {
                pubRewardVideoListener?.onFailed()
            }
            // Cleared once showAd has been called, not when the ad closes.
            isLoadingFlag.set(false)
        }
    }

    /**
     * Builds the ad on the main thread from the config's parameters, adding a 5000 value under
     * ad_time_out_key.
     */
    private suspend fun createRewardVideoAd(
        targetActivity: Activity,
        adChannelGameDTO: AdChannelGameDTO
    ): RewardVideoAd {
        return withContext(Dispatchers.Main) {
            RewardVideoAd(
                targetActivity,
                createTargetAdParams(adChannelGameDTO).put("ad_time_out_key", 5000)
            )
        }
    }

    /**
     * Turns the listener's load callbacks into a suspending Boolean: an error gives false and a
     * loaded ad gives true.
     */
    private suspend fun requestRewardVideoAd(callShowAd: RewardVideoAd): Boolean {
        return withContext(Dispatchers.Main) {
            suspendCancellableCoroutine { continuation ->
                callShowAd.buildLoadAdConf().setAdListener(object : InnerRewardAdListener() {
                    override fun onError(ad: Ad, adError: AdError) {
                        LogTool.e(TAG,
                            "placementId = ${ad.placementId} , errorCode = ${adError.code}" +
                                    " , errorMsg=  ${adError.errorMessage}| ${adError.adPlatformErrorMessage}")
                        continuation.singleResume(false)
                    }

                    override fun onAdLoaded(ad: Ad) {
                        continuation.singleResume(true)
                    }
                })
                // The listener is set first, so a load callback always has a handler to reach.
                callShowAd.loadAd()
            }
        }
    }

    /**
     * Applies the same gates as a show request plus the busy flag; it does not look at the cache,
     * so true does not mean an ad is already loaded.
     */
    fun rewardAdIsReady(targetActivity: Activity): Boolean {
        if (!checkIntervalTime { ObvavoAdConfSyncManager.S_INSTANCE.obtainCallShowRewardIntervalTime() }) {
            LogTool.w(TAG, "due interval time control , block!!!")
            return false
        }
        val localTargetAdConfSWA = this@RewardAdFactory.targetAdConfSWA
        if (localTargetAdConfSWA == null || localTargetAdConfSWA.size() <= 0) {
            LogTool.w(TAG, "not install")
            return false
        }
        return !isLoadingFlag.get()
    }

    /**
     * Non-suspending wrapper that starts a preload in the factory's scope.
     */
    fun _preloadRewardAd(
        targetActivity: Activity,
        filter: (config: AdChannelGameDTO) -> Boolean = { true }
    ) {
        launch {
            preloadRewardAd(targetActivity, filter)
        }
    }

    /**
     * 激励视频预缓存，按activity缓存
     * @param filter 过滤广告位配置
     * */
    suspend fun preloadRewardAd(
        targetActivity: Activity,
        filter: (config: AdChannelGameDTO) -> Boolean = { true }
    ) {
        // Remote switch under rewardPLS; preloading stays on when no value is configured.
        if (!ObvavoAdConfSyncManager.S_INSTANCE.obtainPreLoadAdSwitch("rewardPLS", true)) {
            LogTool.d(TAG, "Preload rewarded video ad feature disabled")
            return
        }
        val localTargetAdConfSWA = this@RewardAdFactory.targetAdConfSWA
        if (localTargetAdConfSWA == null || localTargetAdConfSWA.size() <= 0) {
            LogTool.w(TAG, "not install")
            return
        }
        withContext(Dispatchers.IO) {
            // 已经被展示过的广告不需要在准备
            val waitingLoadAds = localTargetAdConfSWA
                .all
                .filter { filter(it.data) }    // 过滤指定的
                .filter { // 当前等待展示的广告，跳过
                    val currentAd = currentWorkAdMap[targetActivity]
                    currentAd == null || currentAd.placementId != it.data.id
                }
                .filter {
                    val readyList = cacheReadyRewardMap[targetActivity]
                    // 是否有缓存，跳过
                    !(readyList != null && synchronized(readyList) { readyList.map { cachedAd ->
                        cachedAd.placementId
                    } }.contains(it.data.id))
                }
            // One pool per activity is created on first use, shared by preloads running together,
            // and dropped when the activity is destroyed. It is synchronized because the
            // main-thread show callback removes entries while preloading adds them.
            val localCachePool = cacheReadyRewardMap.getOrPut(targetActivity) {
                // Runs only when the pool is created, so the destroy cleanup is registered on
                // first use.
                removeWhenDestroyed(targetActivity, cacheReadyRewardMap)
                Collections.synchronizedList(mutableListOf<RewardVideoAd>())
            }
            // Loads one at a time, with no timeout on this path. A failed load is not cached, so a
            // later preload tries that config again.
            waitingLoadAds.forEach {
                val preloadObj = createRewardVideoAd(targetActivity, it.data)
                val isPreLoadSuccess = requestRewardVideoAd(preloadObj)
                if (isPreLoadSuccess) {
                    localCachePool.add(preloadObj)
                    LogTool.d(TAG, "pre load reward video ad success , id = ${preloadObj.placementId}")
                } else {
                    LogTool.d(TAG, "pre load reward video ad failed , id = ${preloadObj.placementId}")
                }
                // Spaces out consecutive preload requests by one second.
                delay(1000)
            }
        }
    }
}

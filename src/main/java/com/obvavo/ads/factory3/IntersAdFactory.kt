/*
 * Loads and shows interstitial ads for each activity, and keeps a per-activity cache of preloaded
 * ads that are ready. A show request must pass the interval check, have a non-empty
 * targetAdConfSWA and name a supported type. It then moves to the main thread and takes configs
 * from targetAdConfSWA.next() until one yields a ready ad, using a cached ad before a fresh load
 * with a five-second limit. While a sequence holds isLoadingFlag, other show requests fail at
 * once, and currentWorkAdMap holds the ad in play for each activity. After a shown ad is
 * dismissed, the factory waits a second and preloads the configs that were not marked as tried
 * during that request.
 */
package com.obvavo.ads.factory3

import android.app.Activity
import com.obvavo.ads.Ad
import com.obvavo.ads.AdType
import com.obvavo.ads.InterstitialAd
import com.obvavo.ads.core.AdError
import com.obvavo.ads.core.conf.AdChannelGameDTO
import com.obvavo.ads.listen.InterstitialAdListener
import com.obvavo.ads.manager.ObvavoAdConfSyncManager
import com.obvavo.core.statistics.ReportEventFactory
import com.obvavo.core.tool.LogTool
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
 * Reads and writes targetAdConfSWA, isLoadingFlag, currentWorkAdMap and lastShowTimeStamp from
 * BaseAdFactory, and callers reach the shared instance through S_INSTANCE.
 */
class IntersAdFactory : BaseAdFactory<InterstitialAd>() {

    /**
     * 需要缓存的广告预加载广告
     */
    private val cacheReadyIntersMap: ConcurrentHashMap<Activity, MutableList<InterstitialAd>> =
        ConcurrentHashMap<Activity, MutableList<InterstitialAd>>()

    /**
     * The base initialization runs in a coroutine launched on the IO dispatcher, so this call
     * returns before that initialization has finished.
     */
    override fun initFactory(adChannelGameDTOS: List<AdChannelGameDTO>) {
        launch(Dispatchers.IO) {
            super.initFactory(adChannelGameDTOS)
        }
    }

    /**
     * A non-null adType given to loadAndShowIntersAd or intersAdIsReady must be one of these five,
     * or the request is refused.
     */
    override fun obtainSupportType(): Array<AdType> {
        return arrayOf(
            AdType.INTERSTITIAL_AD,
            AdType.INTERSTITIAL_VIDEO_AD,
            AdType.NATIVE_INTERS_AD,
            AdType.NATIVE_INTERS_VIDEO_AD,
            AdType.NATIVE_TEMPLATE_INTERS_AD,
        )
    }

    /**
     * 加载并展示插屏广告
     * @param activity 目标activity
     * @param adType 广告类型，若无特定类型请求任意类型都可以传空值
     */
    fun loadAndShowIntersAd(
        activity: Activity,
        adType: AdType?,
        pubIntersAdListener: PubIntersAdListener?,
    ) {
        // Returns at once, and the caller learns the outcome only through pubIntersAdListener.
        launch {
            loadAndShowIntersAdWithCoroutine(
                targetActivity = activity,
                adType = adType,
                pubIntersAdListener = pubIntersAdListener,
            )
        }
    }


    /**
     * Only one of the listener's callbacks answers a given call: onFailed when nothing is shown,
     * or onClosed after the shown ad is dismissed.
     */
    private suspend fun loadAndShowIntersAdWithCoroutine(
        targetActivity: Activity,
        adType: AdType?,
        pubIntersAdListener: PubIntersAdListener?,
    ) {
        // The outer loop runs once and serves as a block, so each failed precondition can call
        // onFailed and break out.
        do {
            // 检查时间间隔
            if (!checkIntervalTime { ObvavoAdConfSyncManager.S_INSTANCE.obtainCallShowIntersIntervalTime() }) {
                LogTool.w("IntersAdFactory", "due interval time control , block!!!")
                pubIntersAdListener?.onFailed()
                break
            }

            // 检查是否安装
            val targetAdConfSWA = targetAdConfSWA
            if (targetAdConfSWA == null || targetAdConfSWA.size() <= 0) {
                LogTool.w(IntersAdFactory::class.java.name, "not install")
                pubIntersAdListener?.onFailed()
                break
            }

            // 检查广告类型支持
            if (adType != null && adType !in obtainSupportType()) {
                LogTool.w(IntersAdFactory::class.java.name, "not support type = " + adType)
                pubIntersAdListener?.onFailed()
                break
            }

            // 切换到主线程
            withContext(Dispatchers.Main) {
                // 检查是否正在加载
                if (isLoadingFlag.get()) {
                    // When another show sequence holds the flag, this request fails at once, and
                    // the flag is left as it is.
                    pubIntersAdListener?.onFailed()
                    return@withContext
                }

                isLoadingFlag.set(true)

                // 已经试过的广告
                val tryedAdList: MutableList<AdChannelGameDTO> = ArrayList()
                // Tries the distinct configs in the order that targetAdConfSWA.next() returns
                // them, and each config is tried at most once per request.
                do {
                    // 所有广告都已经试过了
                    if (tryedAdList.size == targetAdConfSWA.size()) {
                        break
                    }

                    // 找到下一个广告
                    val adConf: AdChannelGameDTO = targetAdConfSWA.next()!!

                    // 如果已经试过这个广告，则跳过
                    if (tryedAdList.contains(adConf)) {
                        continue
                    }

                    // 如果类型不匹配，则跳过
                    if (adType != null && adConf.getAdType() != adType.getAdType()) {
                        tryedAdList.add(adConf)
                        continue
                    }

                    // 从缓存中获取预加载的广告
                    // The list is locked while it is walked, since a preload may add to it.
                    var intersAd =
                        cacheReadyIntersMap[targetActivity]?.let { synchronized(it) { it.firstOrNull { cachedAd -> cachedAd.getPlacementId() == adConf.getId() } } }

                    // 缓存的广告没准备好，从列表中移除
                    if (intersAd != null && !intersAd.isReady()) {
                        cacheReadyIntersMap[targetActivity]?.remove(intersAd)
                        intersAd = null
                    }

                    // 创建新广告或使用缓存的广告
                    intersAd = intersAd ?: createIntersAd(targetActivity = targetActivity, adChannelGameDTO = adConf)

                    // The ad is recorded before loading, so intersAdIsShow and preloadIntersAd's
                    // filter see it as the ad in use for this activity.
                    currentWorkAdMap[targetActivity] = intersAd

                    // 请求广告结果
                    val requestResult: Boolean

                    // 缓存命中
                    if (intersAd.isReady()) {
                        requestResult = true
                        LogTool.d("IntersAdFactory", "inters ad hit cache , id = " + intersAd.getPlacementId())
                    } else {
                        // 请求广告，加超时
                        requestResult = withTimeoutOrNull(5000L) {
                            requestIntersAd(intersAd)
                        } ?: false
                    }

                    // 请求广告失败
                    if (!requestResult) {
                        // Each failed attempt clears the entry, so if every config fails, the
                        // check after the loop finds null.
                        currentWorkAdMap[targetActivity] = null
                        tryedAdList.add(adConf)
                        continue
                    }

                    // 展示广告
                    LogTool.d(
                        IntersAdFactory::class.java.name,
                        "show inters ad, id = " + intersAd.getPlacementId()
                    )

                    // This listener covers the show phase, and calling super keeps the dismissal
                    // report.
                    intersAd.buildLoadAdConf().setAdListener(object : InnerIntersAdListener() {
                        override fun onDismissed(ad: Ad) {
                            super.onDismissed(ad)

                            // 移除缓存的广告
                            cacheReadyIntersMap[targetActivity]?.remove(intersAd)

                            // 记录展示时间
                            lastShowTimeStamp.set(System.currentTimeMillis())

                            pubIntersAdListener?.onClosed()

                            // 延迟一秒，开始加载下一个广告
                            this@IntersAdFactory.launch {
                                // Configs that failed or had the wrong type in this request are
                                // left out of the preload. If A failed and B was shown, B and C
                                // are candidates again, minus any that are cached.
                                delay(1000)
                                currentWorkAdMap[targetActivity] = null

                                // 预加载广告
                                preloadIntersAd(targetActivity, {
                                    // 排除已经尝试过的广告
                                    !tryedAdList.map { conf -> conf.getId() }.contains(it.getId())
                                })
                            }
                        }
                    })

                    // lastShowTimeStamp is set here at show time and again on dismissal.
                    intersAd.showAd()
                    lastShowTimeStamp.set(System.currentTimeMillis())
                    break
                } while (true)

                // A shown ad stays in currentWorkAdMap, so only a request where every attempt
                // failed reaches onFailed here.
                if (currentWorkAdMap[targetActivity] == null) {
                    // 如果没有广告被加载，则回调失败
                    pubIntersAdListener?.onFailed()
                }

                // Clearing the flag lets later show requests through and lets intersAdIsReady
                // report true again.
                isLoadingFlag.set(false)
            }

            // 终止循环
            break
        } while (true)
    }


    /**
     * 请求广告
     */
    suspend fun requestIntersAd(interstitialAd: InterstitialAd): Boolean {
        // Suspends on the main thread until onAdLoaded resumes with true or onError logs the error
        // and resumes with false. Both go through singleResume.
        return withContext(Dispatchers.Main) {
            suspendCancellableCoroutine { continuation ->
                interstitialAd.buildLoadAdConf().setAdListener(object : InnerIntersAdListener() {
                    override fun onError(ad: Ad, adError: AdError) {
                        val errorMsg =
                            "placementId = " + ad.getPlacementId() + " , errorCode = " + adError.getCode() + " , errorMsg=  " + adError.getErrorMessage() + "| " + adError.getAdPlatformErrorMessage()
                        LogTool.e(IntersAdFactory::class.java.name, errorMsg)

                        continuation.singleResume(false)
                    }

                    override fun onAdLoaded(ad: Ad) {
                        continuation.singleResume(true)
                    }
                })
                // The listener is attached before loadAd, so any callback fired during the load
                // reaches this continuation.
                interstitialAd.loadAd()
            }
        }
    }


    /**
     * 根据配置创建插屏广告
     *
     * @param targetActivity 目标的Activity
     * @param adChannelGameDTO AdChannelGameDTO
     */
    suspend fun createIntersAd(
        targetActivity: Activity,
        adChannelGameDTO: AdChannelGameDTO,
    ): InterstitialAd {
        // Construction is moved to the main thread, so callers on the IO dispatcher, such as
        // preloadIntersAd, still build the ad there.
        return withContext(Dispatchers.Main) {
            InterstitialAd(
                targetActivity,
                createTargetAdParams(adChannelGameDTO)
            )
        }
    }

    /**
     * 检查指定activity的插屏广告是否正在展示
     *
     * @param targetActivity 检查目标
     */
    fun intersAdIsShow(targetActivity: Activity): Boolean {
        // False when no ad is recorded for the activity. Otherwise the result of that ad's
        // isShow().
        return currentWorkAdMap[targetActivity]?.isShow() ?: false
    }

    /**
     * 插屏广告是否可以请求
     *
     * @param targetActivity 目标Activity
     * @return true is ready
     */
    fun intersAdIsReady(targetActivity: Activity, adType: AdType?): Boolean {
        // Runs the same three checks as the show sequence but without callbacks, then reports
        // whether a show sequence is running. It does not check whether any ad is loaded.
        run {
            do {
                // 检查时间间隔
                if (!checkIntervalTime { ObvavoAdConfSyncManager.S_INSTANCE.obtainCallShowIntersIntervalTime() }) {
                    LogTool.w("IntersAdFactory", "due interval time control , block!!!")
                    return false
                }

                // 检查是否安装
                val targetAdConfSWA = targetAdConfSWA
                if (targetAdConfSWA == null || targetAdConfSWA.size() <= 0) {
                    LogTool.w(IntersAdFactory::class.java.getName(), "not install")
                    return false
                }

                // 检查广告类型支持
                if (adType != null && adType !in obtainSupportType()) {
                    LogTool.w(
                        IntersAdFactory::class.java.getName(),
                        "not support type = " + adType
                    )
                    return false
                }
            } while (false)

            // 是否正在加载
            return !isLoadingFlag.get()
        }
    }


    /**
     * 预加载一次插屏广告
     *
     * @param targetActivity Activity
     * @param filter 过滤
     */
    fun _preloadIntersAd(
        targetActivity: Activity,
        filter: (AdChannelGameDTO) -> Boolean = { true },
    ) {
        // A non-suspending entry point that runs preloadIntersAd in a coroutine of this factory.
        launch {
            preloadIntersAd(targetActivity, filter)
        }
    }

    /**
     * 预加载一次插屏广告
     *
     * @param targetActivity Activity
     * @param filter 过滤
     */
    suspend fun preloadIntersAd(
        targetActivity: Activity,
        filter: (AdChannelGameDTO) -> Boolean = { true },
    ) {
        // 检查预加载开关, 默认开启
        if (!ObvavoAdConfSyncManager.S_INSTANCE.obtainPreLoadAdSwitch(
                "intersPLS",
                true
            )
        ) {
            // When the intersPLS switch is off, nothing is loaded and the cache is left unchanged.
            LogTool.d("IntersAdFactory", "Preload inters ad feature disabled")
            return
        }

        // 检查是否安装
        val targetAdConfSWA = targetAdConfSWA
        if (targetAdConfSWA == null || targetAdConfSWA.size() <= 0) {
            LogTool.w(IntersAdFactory::class.java.getName(), "not install")
            return
        }

        // On the IO dispatcher, a config survives when the caller's filter accepts it, when it is
        // not the ad currently in use for this activity, and when its id is not already among the
        // cached placement ids.
        withContext(Dispatchers.IO) {
            targetAdConfSWA.all
                .filter { filter(it.data) } // 过滤
                .filter { entry ->
                    // 去除正在使用的广告
                    val currentAd: InterstitialAd? = currentWorkAdMap[targetActivity]
                    // Ads are matched to configs by comparing the placement id with the config id.
                    currentAd == null || currentAd.getPlacementId() != entry.data.getId()
                }
                .filter { entry ->
                    // 去除缓存的广告
                    !(cacheReadyIntersMap[targetActivity]?.let { synchronized(it) { it.map { cachedAd -> cachedAd.getPlacementId() } } }
                        ?.contains(
                            entry.data.getId()
                        ) ?: false)
                }
                .also { filterList ->
                    // Preloads running together share the one list, which goes when its activity is
                    // destroyed.
                    val interstitialAdList =
                        cacheReadyIntersMap.getOrPut(targetActivity) {
                            // removeWhenDestroyed is registered when the list is first created for
                            // an activity.
                            removeWhenDestroyed(targetActivity, cacheReadyIntersMap)
                            Collections.synchronizedList(ArrayList<InterstitialAd>())
                        }
                    // Entries load one after another with no timeout, each waiting for onAdLoaded
                    // or onError. Only ads that load are cached, and a one-second pause follows
                    // every entry, so three entries take at least three seconds plus their load
                    // times.
                    filterList.forEach { entry ->
                        val interstitialAd = createIntersAd(targetActivity, entry.data)

                        if (requestIntersAd(interstitialAd)) {
                            interstitialAdList.add(interstitialAd)
                            LogTool.d(
                                "IntersAdFactory",
                                "pre load inters ad success , id = ${interstitialAd.getPlacementId()}"
                            )
                        } else {
                            LogTool.d(
                                "IntersAdFactory",
                                "pre load inters ad failed , id = ${interstitialAd.getPlacementId()}"
                            )
                        }
                        delay(1000)
                    }
                }
        }
    }


    companion object {

        /**
         * One factory is built on first access, under a synchronized lazy.
         */
        val S_INSTANCE: IntersAdFactory by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            IntersAdFactory()
        }

        /**
         * Reports display, click and dismissal events, while load and error do nothing. Subclasses
         * that override the reporting callbacks call super to keep the reports.
         */
        open class InnerIntersAdListener : InterstitialAdListener {

            override fun onAdLoaded(ad: Ad) {}

            override fun onError(ad: Ad, adError: AdError) {}

            override fun onDisplayed(ad: Ad) {
                ReportEventFactory.make().onEvent("s_Interstitial")
            }

            override fun onAdClicked(ad: Ad) {
                ReportEventFactory.make().onEvent("c_Interstitial")
            }

            override fun onDismissed(ad: Ad) {
                ReportEventFactory.make().onEvent("dm_inters")
            }
        }

        /**
         * Receives the result of loadAndShowIntersAd.
         */
        interface PubIntersAdListener {

            fun onFailed()

            fun onClosed()
        }
    }
}

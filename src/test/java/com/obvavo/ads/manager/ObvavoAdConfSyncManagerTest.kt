/*
 * Tests ObvavoAdConfSyncManager's readers against values committed straight into its preference
 * store or set through updateCacheAdControls and updateCacheAdConf. Every manager is built through
 * start() and cancelled in @After. The tests check how raw control strings become booleans,
 * weights, counts and intervals, including the fallbacks for missing, non-numeric and out-of-range
 * values. The startup test checks when the assets config replaces the cache. The companion helpers
 * for click strategies and coroutine failures are called directly.
 */
package com.obvavo.ads.manager

import com.google.gson.Gson
import com.obvavo.ads.AdType
import com.obvavo.ads.core.ClickStrategy
import com.obvavo.ads.core.conf.AdChannelGameDTO
import com.obvavo.ads.core.conf.AdControlDTO
import com.obvavo.ads.manager.ObvavoAdConfSyncManager.Companion.CONF_FORM_ASSETS
import com.obvavo.ads.manager.ObvavoAdConfSyncManager.Companion.CONF_FORM_NETWORK
import com.obvavo.ads.manager.ObvavoAdConfSyncManager.Companion.parsingClickStrategy
import com.obvavo.ads.manager.ObvavoAdConfSyncManager.Companion.parsingClickStrategyByGroup
import com.obvavo.ads.manager.ObvavoAdConfSyncManager.Companion.runCatchingInCoroutine
import com.obvavo.core.AndroidApplication
import com.obvavo.core.tool.ObvavoPreferences
import com.obvavo.core.tool.SpPreferences
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(com.obvavo.testing.ConsentGrantedTestRunner::class)
class ObvavoAdConfSyncManagerTest {

    /**
     * A getter, so each use opens the store anew; it is the store the manager reads, as the
     * platformConf writes below show.
     */
    private val store get() = SpPreferences.create(AndroidApplication.getApplication(), "obvavoAdConf")
    /**
     * Each manager built here, cancelled after each test so no sync loop keeps running.
     */
    private val made = mutableListOf<ObvavoAdConfSyncManager>()

    /** A manager built as at app start, on what the store holds now. */
    private fun start() = ObvavoAdConfSyncManager().also { made += it }

    @After
    fun stopSync() = made.forEach { it.cancel() }

    /** A manager started on a network-sourced cache with these controls (code, value, code, value...). */
    private fun withControls(vararg kv: String): ObvavoAdConfSyncManager {
        // The tag and the controls are committed before construction, so the new manager starts on
        // them as its cache.
        store.putAndCommit("obvavoAdConfSource", CONF_FORM_NETWORK)
        store.putAndCommit("adControl", Gson().toJson(controls(*kv)))
        return start()
    }

    /**
     * Takes an even number of strings, since chunked(2) pairs them: controls("blockRoot", "0")
     * becomes [{code: blockRoot, value: 0}]. An odd count leaves a one-element chunk where it[1]
     * throws.
     */
    private fun controls(vararg kv: String): List<AdControlDTO> = Gson().fromJson(
        Gson().toJson(kv.toList().chunked(2).map { mapOf("code" to it[0], "value" to it[1]) }),
        Array<AdControlDTO>::class.java).toList()

    private fun placement(json: String) = Gson().fromJson(json, AdChannelGameDTO::class.java)

    @Test
    fun firstStartAppliesAssetsRestartKeepsCacheNewVersionReappliesAssets() {
        // An empty store makes this the first start, which applies the assets config.
        store.clean()
        val first = start()
        assertEquals(CONF_FORM_ASSETS, first.readConfSourceTag())
        assertEquals("obvavo-demo-app", first.readPlatformConfWithKey("appAdId", ""))
        assertEquals("2", first.readAdControlByCode("hotStartIntersContinuousCount")!!.value)
        assertEquals(listOf("reward_video"), first.readAdConfByAdType(AdType.REWARD_VIDEO_AD).map { it.id })

        store.putAndCommit("platformConf", """{"appAdId":"cached"}""")
        first.updateCacheAdControls(controls("blockRoot", "0"))
        // Changes to the cache survive a restart at the same config version, even with the source
        // tag on assets.
        val restart = start()
        assertEquals("cached", restart.readPlatformConfWithKey("appAdId", ""))
        assertEquals("0", restart.readAdControlByCode("blockRoot")!!.value)

        // An older stored config version makes the next start reapply assets even under a network
        // tag, then store the current version.
        store.putAndCommit("c_v_n", "0.9")
        first.updateConfSourceTag(CONF_FORM_NETWORK)
        val upgraded = start()
        assertEquals(CONF_FORM_ASSETS, upgraded.readConfSourceTag())
        assertEquals("obvavo-demo-app", upgraded.readPlatformConfWithKey("appAdId", ""))
        assertEquals("1", upgraded.readAdControlByCode("blockRoot")!!.value)
        assertEquals("1.0.0", store.find("c_v_n", ""))
    }

    @Test
    fun placementAndPlatformAndIntervalReaders() {
        val m = withControls("showSplashIntervalTime", "1", "showBannerIntervalTime", "2",
            "showNativeIntervalTime", "3", "showIntersIntervalTime", "4", "showRewardIntervalTime", "5",
            "autoRefreshBannerTime", "1000")
        m.updateCacheAdConf(listOf(placement("""{"id":"a","adType":5}"""), placement("""{"id":"","adType":5}"""),
            placement("""{"id":"b","adType":99}"""), placement("""{"id":"c","adType":1}"""),
            placement("""{"id":"d","adType":2}""")))
        // Only a and c come back: the empty id is dropped though it has a's type, and types 99 and
        // 2 match neither requested type.
        assertEquals(listOf("a", "c"), m.readAdConfByAdType(AdType.REWARD_VIDEO_AD, AdType.SPLASH_AD).map { it.id })
        assertNull(m.readAdControlByCode(""))
        assertEquals(listOf(1L, 2L, 3L, 4L, 5L), listOf(m.obtainCallShowSplashIntervalTime(),
            m.obtainCallShowBannerIntervalTime(), m.obtainCallShowNativeIntervalTime(),
            m.obtainCallShowIntersIntervalTime(), m.obtainCallShowRewardIntervalTime()))
        // Worked cases for this reader: control 1000 gives 30000, control 45000 with argument 0
        // gives 45000, no control with 60000 gives 60000 and with 5000 gives 30000.
        assertEquals(30000L, m.obtainNextRefreshBannerIntervalTime(60000))

        store.putAndCommit("platformConf", """{"isNewVersion":"0"}""")
        // isNewVersion '0' reads as 0 and a non-number as 1; a missing platform key gives the
        // caller's default.
        assertEquals(0, m.obtainIsNewVersion())
        assertEquals("def", m.readPlatformConfWithKey("appAdId", "def"))
        m.updateCacheAdControls(controls("showSplashIntervalTime", "x", "autoRefreshBannerTime", "45000"))
        store.putAndCommit("platformConf", """{"isNewVersion":"x"}""")
        assertEquals(1, m.obtainIsNewVersion())
        // A non-numeric interval and a missing one both read as 1000.
        assertEquals(List(5) { 1000L }, listOf(m.obtainCallShowSplashIntervalTime(),
            m.obtainCallShowBannerIntervalTime(), m.obtainCallShowNativeIntervalTime(),
            m.obtainCallShowIntersIntervalTime(), m.obtainCallShowRewardIntervalTime()))
        assertEquals(45000L, m.obtainNextRefreshBannerIntervalTime(0))
        m.updateCacheAdControls(controls("other", "1"))
        assertEquals(60000L, m.obtainNextRefreshBannerIntervalTime(60000))
        assertEquals(30000L, m.obtainNextRefreshBannerIntervalTime(5000))
    }

    @Test
    fun switchesAndMisTouchWeights() {
        val blocks = listOf("blockNoSim", "blockEmulator", "blockVPN", "blockADB", "blockDevelopment", "blockRoot")
        // 80+20 and 70+30 parse as given, but 60+-40 falls back to n_a_c_c_1/n_a_c_c_2, as a null
        // type does. Among the block values, '0' and 'x' block while '7' does not.
        val m = withControls("nativeExpressMT", "80+20", "nativeBannerMT", "70+30", "nativeIntersMT", "60+-40",
            "n_a_c_c_1", "90", "n_a_c_c_2", "10", "intersPLS", "0", "rewardPLS", "1", "expressPLS", "x",
            "s_a_d_a_r_f", "1", "hotStartIntersContinuousCount", "8",
            *blocks.flatMap { listOf(it, if (it == "blockVPN") "x" else if (it == "blockADB") "7" else "0") }.toTypedArray())
        fun blocked() = listOf(m.needBlockNoSimDevice(), m.needBlockEmulator(), m.needBlockVpnDevice(),
            m.needBlockAdbDevice(), m.needBlockDevelopmentDevice(), m.needBlockRootDevice())
        assertEquals(listOf(true, true, true, false, true, true), blocked())
        assertArrayEquals(intArrayOf(80, 20), m.obtainNativeAdMisTouchWeight(AdType.NATIVE_VIDEO_AD))
        assertArrayEquals(intArrayOf(70, 30), m.obtainNativeAdMisTouchWeight(AdType.NATIVE_BANNER_AD))
        assertArrayEquals(intArrayOf(90, 10), m.obtainNativeAdMisTouchWeight(AdType.NATIVE_INTERS_AD))
        assertArrayEquals(intArrayOf(90, 10), m.obtainNativeAdMisTouchWeight(null))
        // intersPLS '0' reads true, rewardPLS '1' and a non-number read false, and the missing
        // floatIconPLS returns the default passed in.
        assertEquals(listOf(true, false, false, true),
            listOf("intersPLS", "rewardPLS", "expressPLS", "floatIconPLS").map { m.obtainPreLoadAdSwitch(it, it == "floatIconPLS") })
        // Only an s_a_d_a_r_f of '1' gives false, since '0' and a missing control give true below.
        assertEquals(false, m.checkSwitchOfSplashAdDisplayWithAfterRewardAdEnd())
        // The count is capped: 8 reads as 5, 0 reads as 2 and 3 stays 3.
        assertEquals(5, m.readUseHotStartIntersAdContinuous())

        m.updateCacheAdControls(controls("hotStartIntersContinuousCount", "0",
            *blocks.flatMap { listOf(it, "1") }.toTypedArray()))
        assertEquals(List(6) { false }, blocked())
        // With no weight controls at all the split is 100 to 0.
        assertArrayEquals(intArrayOf(100, 0), m.obtainNativeAdMisTouchWeight(AdType.NATIVE_AD))
        assertEquals(true, m.checkSwitchOfSplashAdDisplayWithAfterRewardAdEnd())
        assertEquals(2, m.readUseHotStartIntersAdContinuous())
        m.updateCacheAdControls(controls("s_a_d_a_r_f", "0", "hotStartIntersContinuousCount", "3"))
        // A missing block control blocks, just like '0'.
        assertEquals(List(6) { true }, blocked())
        assertEquals(true, m.checkSwitchOfSplashAdDisplayWithAfterRewardAdEnd())
        assertEquals(3, m.readUseHotStartIntersAdContinuous())
    }

    @Test
    fun nativeDelayAndSettlementWeights() {
        // Install is set 90 s in the past, the time the enable checks are measured against.
        ObvavoPreferences.getInstance().putAndCommit("first_install_time", System.currentTimeMillis() - 90_000L)
        fun enabled(m: ObvavoAdConfSyncManager) = listOf(m.checkNativeIsEnabled(), m.checkNativeFloatEnabled())
        // With this install time d_e_n_a_t 1 enables and 2 does not, -1 disables, and a missing
        // d_e_n_f_a_t enables the float.
        assertEquals(listOf(true, false), enabled(withControls("d_e_n_a_t", "1", "d_e_n_f_a_t", "2")))
        assertEquals(listOf(false, true), enabled(withControls("d_e_n_a_t", "-1", "other", "1")))
        assertEquals(listOf(false, false), enabled(withControls("d_e_n_a_t", "2", "d_e_n_f_a_t", "-1")))

        // Each count uses a fresh manager: 30 allows exactly 3 of 10 calls, 150 all 10, and a
        // non-number or a missing control none.
        fun settlements(vararg kv: String) = withControls(*kv).let { m -> (1..10).count { m.allowShowAdWhenSettlement() } }
        assertEquals(3, settlements("a_s_a_w_s", "30"))
        assertEquals(10, settlements("a_s_a_w_s", "150"))
        assertEquals(0, settlements("a_s_a_w_s", "x"))
        assertEquals(0, settlements("other", "1"))
    }

    @Test
    fun aTimedOutRequestIsAFailedResultSoTheSyncGoesOn() {
        // runCatchingInCoroutine returns the timeout as a failed Result instead of letting the
        // cancellation escape runBlocking.
        val result = runBlocking { runCatchingInCoroutine { withTimeout(1) { delay(1000) } } }
        assertTrue(result.exceptionOrNull() is TimeoutCancellationException)
    }

    @Test
    fun clickStrategies() {
        fun parsed(json: String?) = parsingClickStrategy(json?.let { placement(it) }).map { it.strategyCode to it.weight }
        // The default is code 1 with weight 1, used for null, an unknown adConsume 7, a typeWeight
        // with a non-object entry and an empty typeWeight.
        assertEquals(listOf(1 to 1), parsed(null))
        assertEquals(listOf(3 to 1), parsed("""{"adConsume":3}"""))
        assertEquals(listOf(1 to 1), parsed("""{"adConsume":7}"""))
        assertEquals(listOf(2 to 30, 3 to 70),
            parsed("""{"adConsume":4,"typeWeight":"[{\"type\":2,\"weight\":30},{\"type\":3,\"weight\":70}]"}"""))
        assertEquals(listOf(1 to 1), parsed("""{"adConsume":4,"typeWeight":"[{\"type\":2,\"weight\":30},7]"}"""))
        assertEquals(listOf(1 to 1), parsed("""{"adConsume":4,"typeWeight":""}"""))

        assertEquals(1, parsingClickStrategyByGroup(null))
        assertEquals(1, parsingClickStrategyByGroup(emptyList()))
        // A lone weight-0 strategy still gives 1, a weight-0 entry beside a weighted one loses all
        // 20 draws, and equal weights reach both codes in 200 draws.
        assertEquals(1, parsingClickStrategyByGroup(listOf(ClickStrategy(3, 0))))
        assertEquals(List(20) { 3 }, List(20) { parsingClickStrategyByGroup(listOf(ClickStrategy(2, 0), ClickStrategy(3, 5))) })
        assertEquals(setOf(2, 3), List(200) { parsingClickStrategyByGroup(listOf(ClickStrategy(2, 1), ClickStrategy(3, 1))) }.toSet())
    }
}

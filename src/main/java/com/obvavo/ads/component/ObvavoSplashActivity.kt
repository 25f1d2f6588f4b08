/*
 * Shows a splash ad in an activity of its own, which showAd launches with a serialized channel
 * config. onCreate turns that config into a parameter map and loads a SplashAd with this activity
 * as the listener. It also schedules a fallback close, and the listener callbacks report events
 * and finish the activity. The companion holds process-wide state: the shown flag, the click
 * filter, and the last display time that limits how soon showAd may launch again.
 */
package com.obvavo.ads.component

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import com.obvavo.ads.Ad
import com.obvavo.ads.AdType
import com.obvavo.ads.R
import com.obvavo.ads.SplashAd
import com.obvavo.ads.core.AdError
import com.obvavo.ads.core.ShowSplashFilter
import com.obvavo.ads.core.conf.AdChannelGameDTO
import com.obvavo.ads.listen.SplashAdListener
import com.obvavo.ads.manager.ObvavoAdConfSyncManager
import com.obvavo.core.component.BaseActivity
import com.obvavo.core.notchlib.NotchScreenManager
import com.obvavo.core.statistics.ReportEventFactory
import com.obvavo.core.tool.AppTool
import com.obvavo.core.tool.LogTool
import com.obvavo.core.tool.MapWrapper
import com.obvavo.core.tool.ThreadTool
import java.util.concurrent.atomic.AtomicBoolean

class ObvavoSplashActivity : BaseActivity(), SplashAdListener {

    /**
     * Stays null when the config is missing, so finish reads the placement id with a safe call and
     * may return null.
     */
    private var splashAd: SplashAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        NotchScreenManager.getInstance().setDisplayInNotch(this)
        AppTool.hideVirtualButton(this)

        setContentView(R.layout.obvavo_logo_page)

        //锁定当前屏幕方向
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED

        // The as? cast gives null for a missing extra or one of another type, which takes the
        // early close below.
        val adScene = (intent?.getSerializableExtra(KEY_TARGET_SPLASH_CONF) as? AdChannelGameDTO)?.let { conf ->
            MapWrapper.create()
                    .put("ad_placement_id", conf.id)
                    .put("adType", AdType.positionByType(conf.adType, null))
                    .put("ad_time_out_key", FETCH_TIME_OUT)
                    .put("splash_ad_title_key", resources.getString(R.string.splash_title))
                    .put("splash_ad_desc_key", resources.getString(R.string.splash_desc))
        }

        //没有闪屏配置时直接关闭
        if (adScene == null) {
            finish()
            return
        }

        splashAd = SplashAd(this, adScene)
        LogTool.d("requestSplashAd", "splashPlacementId = ${splashAd!!.placementId}")
        splashAd!!.loadAd(splashAd!!.buildLoadAdConf().setAdListener(this).build())

        //延迟10秒执行
        ThreadTool.executeOnUiThreadDelay(Runnable {
            if (!isFinishing && !isDestroyed) {
                finish()
            }
        }, FETCH_TIME_OUT + 5000L)
    }

    override fun finish() {
        val result = Intent()
        result.putExtra("ad_placement_id", splashAd?.placementId)
        // The resource id R.id.show_splash_result is used as the result code, so the caller must
        // compare against that id.
        setResult(R.id.show_splash_result, result)
        LogTool.e(this::class.java.name, "finish splash activity")
        super.finish()
        //无动画，快速关闭
        overridePendingTransition(0, 0)
    }

    // SplashAdListener
    override fun onError(ad: Ad, error: AdError) {
        isShowFlag.set(false)
        finish()
    }

    override fun onAdLoaded(ad: Ad) {
    }

    override fun onDisplayed(ad: Ad) {
        isShowFlag.set(true)
        // showAd measures its minimum interval from this timestamp, so the interval counts from
        // the last displayed splash, not from the last showAd call.
        ObvavoAdConfSyncManager.lastCallShowSplashAdTime = System.currentTimeMillis()
        ReportEventFactory.make().onEvent("s_Splash")
    }

    override fun onAdClicked(ad: Ad) {
        showSplashFilter.activation()
        ReportEventFactory.make().onEvent("c_Splash")
    }

    override fun onDismissed(ad: Ad) {
        isShowFlag.set(false)
        ReportEventFactory.make().onEvent("dm_splash")
        finish()
    }

    companion object {

        const val KEY_TARGET_SPLASH_CONF = "splashConf"

        const val FETCH_TIME_OUT = 5000

        /**
         * Shared by all instances; it is true from onDisplayed until onDismissed or onError.
         */
        val isShowFlag = AtomicBoolean(false)

        val showSplashFilter: ShowSplashFilter = ShowSplashFilter()

        fun showAd(targetActivity: Activity, adChannelGameDTO: AdChannelGameDTO) {
            //当前时间
            val currentTime = System.currentTimeMillis()
            LogTool.d("showSplashAd", "call showSplashAd api interval time = ${currentTime - ObvavoAdConfSyncManager.lastCallShowSplashAdTime}")
            //距上一次调用showSplashApi的时间小于最小间隔时间时，本次调用无效
            if (currentTime - ObvavoAdConfSyncManager.lastCallShowSplashAdTime < ObvavoAdConfSyncManager.S_INSTANCE.obtainCallShowSplashIntervalTime()) {
                LogTool.d("showSplashAd", "The time interval since the last call to showSplashAd api is less than the minimum interval time configured in the advertising global controller < ${ObvavoAdConfSyncManager.S_INSTANCE.obtainCallShowSplashIntervalTime()} >, this call is invalid")
                return
            }
            val intent = Intent(targetActivity, ObvavoSplashActivity::class.java)
            intent.putExtra(KEY_TARGET_SPLASH_CONF, adChannelGameDTO)
            targetActivity.startActivity(intent)
        }
    }
}

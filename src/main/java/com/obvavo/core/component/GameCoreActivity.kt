/*
 * Runs a base game screen. It shows a logo overlay taken from a ViewStub, asks for runtime
 * permissions, and after a fixed 4-second delay fades the overlay out and calls notifyRun on
 * mWaitRunHost. Subclasses use it to place their game view and to open terms dialogs. All
 * coroutines run in the activity's own MainScope, which onDestroy cancels. In onCreate,
 * mWaitRunHost and the content view must be set before the permission flow starts, because that
 * flow can resolve at once.
 */
package com.obvavo.core.component

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import androidx.core.app.ActivityCompat
import com.obvavo.ad.AdPlatformType
import com.obvavo.core.AndroidApplication
import com.obvavo.core.R
import com.obvavo.core.dialog.DialogTool
import com.obvavo.core.forward.ActivityApiCallForward
import com.obvavo.core.tool.ObvavoPreferences
import com.obvavo.core.tool.WaitRunHostTemplate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

open class GameCoreActivity : BaseActivity(), CoroutineScope by MainScope() {

    companion object {
        /**
         * This preference key holds the epoch milliseconds of the last permission request.
         * obtainIfNeedPermissions reads it and also writes it.
         */
        const val LAST_REQUEST_PERMISSION_TIME = "last_request_permission_time"
    }

    /**
     * This stays null until the first show. A ViewStub can be inflated only once, so after that,
     * later shows only change visibility.
     */
    private var obvavoLogoPage: View? = null //贴片页面

    /**
     * This is assigned in onCreate, and requestPermissionsResult later calls notifyRun on it.
     * Reading it before assignment throws.
     */
    lateinit var mWaitRunHost: WaitRunHostTemplate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must come before requestNeedPermission, which may call requestPermissionsResult,
        // and that coroutine uses this field.
        mWaitRunHost = WaitRunHostTemplate()
        // This inflates the layout that holds the ViewStub and the game_content container that
        // findViewById looks up later.
        setContentView(R.layout.activity_game_content)
        showObvavoLogoPage()
        requestNeedPermission()
    }

    protected fun showObvavoLogoPage() {
        launch(Dispatchers.Main) {
            obvavoLogoPage.let {
                if (it != null) {
                    it.visibility = View.VISIBLE
                } else {
                    obvavoLogoPage =
                        findViewById<ViewStub>(R.id.obvavo_game_logo_content).inflate()
                }
            }

        }
    }

    protected open fun hideObvavoLogoPage(needAnim: Boolean) {
        launch(Dispatchers.Main) {
            obvavoLogoPage?.apply {
                if (needAnim) {
                    clearAnimation()
                    animate().alpha(0f).setInterpolator(AccelerateInterpolator())
                        .setDuration(1000)
                        .withEndAction {
                            visibility = View.GONE
                        }
                } else {
                    visibility = View.GONE
                }
            }
        }
    }

    private fun requestNeedPermission() {
        // On these two ad platforms no permissions are requested, and the result is reported as
        // false.
        if (AndroidApplication.queryAdPlatform() == AdPlatformType.VIVO
            || AndroidApplication.queryAdPlatform() == AdPlatformType.OPPOASTORE
        )
            requestPermissionsResult(false)
        else {
            val requestPermissions = obtainIfNeedPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            if (requestPermissions.isNotEmpty()) {
                // The receiver is registered before the request so it can catch the answer, and
                // both use REQUEST_CODE_PERMISSIONS_RESULT.
                ActivityApiCallForward.receiveOnRequestPermissionsResultBroadcast(
                    this,
                    ActivityApiCallForward.REQUEST_CODE_PERMISSIONS_RESULT
                ) {
                    // Only READ_PHONE_STATE decides the reported result. Whether storage or
                    // location was granted does not affect it.
                    if (ActivityCompat.checkSelfPermission(
                            this,
                            Manifest.permission.READ_PHONE_STATE
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        requestPermissionsResult(true)
                    } else {
                        requestPermissionsResult(false)
                    }
                }.apply {
                    ActivityCompat.requestPermissions(
                        this@GameCoreActivity,
                        requestPermissions.toTypedArray(),
                        ActivityApiCallForward.REQUEST_CODE_PERMISSIONS_RESULT
                    )
                }
            } else {
                // The list is empty when everything is already granted, when the API level is
                // below M, or when the last request was under 24 hours ago. All three cases report
                // true.
                requestPermissionsResult(true)
            }
        }

    }

    /**
     * The result is not used here, so both outcomes wait 4000 ms, fade the logo and release
     * mWaitRunHost. Subclasses may override this to act on the result.
     */
    protected open fun requestPermissionsResult(result: Boolean) {
        launch {
            delay(4000)
            hideObvavoLogoPage(true)
            mWaitRunHost.notifyRun()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the scope stops any pending delay, so the hide and notifyRun do not run after
        // the activity is destroyed.
        cancel()
    }

    protected fun attachGameToWindows(gameView: View) {
        val gameContent = findViewById<FrameLayout>(R.id.game_content).apply {
            removeAllViews()
        }
        (gameView.parent as? ViewGroup)?.let {
            it.removeView(gameView)
        }
        gameContent.addView(
            gameView,
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        )
    }

    protected fun showPrivacyPolicyPage() {
        launch(Dispatchers.Main) {
            DialogTool.showTermsAndConditionsDialog(this@GameCoreActivity, 1)
        }
    }

    protected fun showUserAgreementPage() {
        launch(Dispatchers.Main) {
            DialogTool.showTermsAndConditionsDialog(this@GameCoreActivity, 2)
        }
    }

    /**
     * 过滤出需要申请的权限
     * 距上次申请超过24小时才再次申请
     */
    private fun obtainIfNeedPermissions(vararg permission: String): ArrayList<String> {
        val needRequestPermissions = ArrayList<String>()
        //获取上次申请权限的时间
        val lastPermissionTime = ObvavoPreferences.getInstance()
            .find(LAST_REQUEST_PERMISSION_TIME, 0L)
        // Below M, permissions are granted at install time, so the list stays empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permission.forEach {
                if (ActivityCompat.checkSelfPermission(
                        this,
                        it
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    //没有申请过或者大于24小时的
                    if (lastPermissionTime == 0L || System.currentTimeMillis() - lastPermissionTime > 24 * 3600 * 1000) {
                        needRequestPermissions.add(it)
                    }
                }
            }
        }
        if (needRequestPermissions.isNotEmpty()) {
            // The time is saved only when something will be requested, before the request is made.
            // This starts the next 24-hour wait.
            ObvavoPreferences.getInstance()
                .putAndCommit(LAST_REQUEST_PERMISSION_TIME, System.currentTimeMillis())
        }
        return needRequestPermissions
    }

}

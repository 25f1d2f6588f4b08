/*
 * Decides whether to ask for runtime permissions and then hands off to the game activity.
 * requestNeedPermission collects which of three permissions are not granted and drops those the
 * user blocked, once a request has been made before. It then goes on at once, declines when the
 * last request was under 48 hours ago, or records the time and asks, receiving the answer through
 * ActivityApiCallForward. Every path ends in requestNeedPermissionResult, which hides the
 * navigation buttons, fades the optional soft number view and starts the activity class named in
 * the meta-data.
 */
package com.obvavo.core.component;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import androidx.core.app.ActivityCompat;

import com.obvavo.ad.AdPlatformType;
import com.obvavo.core.AndroidApplication;
import com.obvavo.core.R;
import com.obvavo.core.forward.ActivityApiCallForward;
import com.obvavo.core.notchlib.NotchScreenManager;
import com.obvavo.core.tool.AppTool;
import com.obvavo.core.tool.Enhance;
import com.obvavo.core.tool.ObvavoPreferences;
import com.obvavo.core.tool.ObjEmptySafety;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests runtime permissions, then launches the activity named by the obvavo_game_content
 * meta-data.
 */
public class SplashActivity extends BaseActivity {
    public static final int REQUEST_SHOW_SOFT_NUMBER_PAGE = 1000;
    public static final int SUCCESS_REQUEST_PERMISSION = 1003;
    public static final int FAILED_REQUEST_PERMISSION = 1004;
    public static final int REQUEST_HIDE_SOFT_NUMBER_PAGE = 1006;

    /**
     * Preferences key holding the epoch millis of the last permission request; 0 means no request
     * has been made.
     */
    public static final String LAST_REQUEST_PERMISSION_TIME = "last_request_permission_time";
    /**
     * Faded out and hidden by hideSoftNumberPage when it holds a view; when it is empty, the fade
     * is skipped.
     */
    private final ObjEmptySafety<View> mSoftNumberPageView = ObjEmptySafety.createEmpty();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.obvavo_logo_page);
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        requestNeedPermission();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void requestNeedPermission() {
        // vivo 平台不申请权限
        if (AndroidApplication.queryAdPlatform() == AdPlatformType.VIVO) {
            requestNeedPermissionResult(FAILED_REQUEST_PERMISSION);
            return;
        }
        List<String> denyRequestPermissionList = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            denyRequestPermissionList.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            denyRequestPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            denyRequestPermissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        long lastRequestPermissionTime = ObvavoPreferences.getInstance().find(LAST_REQUEST_PERMISSION_TIME, 0L);
        if (lastRequestPermissionTime != 0L) {
            // 去掉已勾选"不再询问"的权限
            List<String> neverRemindPermission = new ArrayList<>();
            Enhance.forEach(denyRequestPermissionList, perName -> {
                // shouldShowRequestPermissionRationale is false both for a permission never asked
                // and for one marked don't-ask-again, so this filter only runs after a recorded
                // request.
                boolean isCheckedDontAskMeAgain = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(perName);
                if (isCheckedDontAskMeAgain) {
                    neverRemindPermission.add(perName);
                }
            });
            denyRequestPermissionList.removeAll(neverRemindPermission);
        }


        // 无需申请的权限 或系统版本无需动态申请 则不再申请
        if (denyRequestPermissionList.size() == 0 || Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            requestNeedPermissionResult(SUCCESS_REQUEST_PERMISSION);
            return;
        }
        // 距上次请求不足 48 小时，不允许请求权限
        if (lastRequestPermissionTime != 0L && System.currentTimeMillis() - lastRequestPermissionTime <= 48 * 60 * 60 * 1000L) {
            requestNeedPermissionResult(FAILED_REQUEST_PERMISSION);
            return;
        }
        // The time is stored before asking, so even an interrupted request starts the 48-hour
        // window.
        ObvavoPreferences.getInstance().putAndCommit(LAST_REQUEST_PERMISSION_TIME, System.currentTimeMillis());

        // The request code must equal the one passed below. The listener is registered first so
        // the result cannot be missed.
        ActivityApiCallForward.receiveOnRequestPermissionsResultBroadcast(SplashActivity.this, ActivityApiCallForward.REQUEST_CODE_PERMISSIONS_RESULT, message -> {
            boolean isSuccess = true;
            // Only READ_PHONE_STATE decides the outcome, and only below Android 10; a denied
            // storage or location permission still counts as success.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ActivityCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                isSuccess = true;
            } else { // android 10 以下 未授予 READ_PHONE_STATE 则失败
                isSuccess = false;
            }
            requestNeedPermissionResult(isSuccess ? SUCCESS_REQUEST_PERMISSION : FAILED_REQUEST_PERMISSION);
        });
        ActivityCompat.requestPermissions(SplashActivity.this, denyRequestPermissionList.toArray(new String[0]), ActivityApiCallForward.REQUEST_CODE_PERMISSIONS_RESULT);
    }

    private void requestNeedPermissionResult(int result) {
        AppTool.hideVirtualButton(this);
        hideSoftNumberPage();
    }

    protected void hideSoftNumberPage() {
        mSoftNumberPageView.ifPresent(view -> {
            view.animate().alpha(0.0F).setInterpolator(new AccelerateInterpolator()).setDuration(1000).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.GONE);
                }
            });
        });
        try {
            // Guards against a late result starting the game after this activity has already
            // closed.
            if (!isFinishing() && !isDestroyed()) {
                // 从 meta-data 读取游戏承载 Activity 的类名并启动
                String contentClassName = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData.getString("obvavo_game_content", null);
                Intent intent = new Intent(this, Class.forName(contentClassName));
                startActivity(intent);
                finish();
                // 0, 0 turns off the enter and exit animations for the switch.
                overridePendingTransition(0, 0);
            }
        } catch (Throwable ignored) {
            // Any failure in the handoff, including one from startActivity, crashes with this
            // message.
            throw new RuntimeException("Unable to find game carrier");
        }
    }
}

/*
 * Holds app start-up in every process except the consent process until a certificate file exists
 * in the internal files directory. With no certificate, attachBaseContext creates a lock file in
 * the cache directory, starts AgreementAuthActivity in a new task and polls until that lock is
 * deleted. If the certificate still does not exist after that, it shows the home screen and calls
 * AppTool.exitGameProcess. The subclass hooks run only outside the consent process, and the final
 * overrides keep them behind this check.
 */
package com.obvavo.core;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.obvavo.core.component.AgreementAuthActivity;
import com.obvavo.core.tool.AppTool;

import java.io.File;

/**
 * 欲使用必须子类化，之后在子类实现 safetyAttachBaseContext、safetyOnCreate
 * <p>
 * 请勿擅用
 */
public class AgreementAuthApplication extends Application {
    /**
     * Appended to the package name, so for package pkg the consent process must be named
     * pkg:agreementAuth.
     */
    public static final String PROCESS_NAME_SPACE = ":agreementAuth";
    /**
     * 用户协议授权 证书
     */
    public static final String CERT_FILE_NAME = "agreement_auth.cert";
    public static final String LOCK_FILE_NAME = "request_agreement_auth.lock";
    public static final String TAG = "ZTag";

    @Override
    protected final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // 此处拦截 用户协议授权，否则 不应继续执行业务
        File file = new File(getFilesDir(), CERT_FILE_NAME);
        // The consent process skips the gate, since waiting here would block the very process that
        // is meant to delete the lock.
        if (!file.exists() && !isAgreementAuthProcess()) { // 没有认证证书，且不处在用户协议认证进程
            createLockFile();
            // Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK.
            Intent intent = new Intent(this, AgreementAuthActivity.class);
            // 添加 FLAG_ACTIVITY_NEW_TASK flag
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

            try {
                // 同步阻塞
                File lockFile = new File(getCacheDir(), LOCK_FILE_NAME);
                // Polls every 100 ms with no time limit on the main thread, so nothing else in
                // this process runs meanwhile; an interrupt ends the wait through the catch and
                // falls through to the certificate check.
                do {
                    if (!lockFile.exists()) {
                        break;
                    }

                    Thread.sleep(100L);
                    Log.d(TAG, "wait agreement auth");
                } while (lockFile.exists());

            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            if (!file.exists()) { // 用户协议授权失败
                // 返回桌面，退出进程
                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(homeIntent);
                // Returning here skips safetyAttachBaseContext, so subclass setup never runs after
                // a refusal.
                AppTool.exitGameProcess(this);
                return;
            }
        }
        // 认证成功 继续执行
        if (!isAgreementAuthProcess()) {
            safetyAttachBaseContext(base);
        }
    }

    /**
     * An existing lock is reused; if creation fails, the wait loop finds no lock and ends at once,
     * and the missing certificate then leads to the exit path.
     */
    private void createLockFile() {
        // 创建一个锁定文件，锁定其他不应该在授权的进程
        try {
            File lockFile = new File(getCacheDir(), LOCK_FILE_NAME);
            if (!lockFile.exists()) {
                lockFile.createNewFile();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        if (!isAgreementAuthProcess()) {
            safetyOnCreate();
        }
    }

    /**
     * A null process name compares unequal, so such a process is treated as an ordinary one.
     */
    private boolean isAgreementAuthProcess() {
        // 此进程名字后缀 必须 原样对应 AndroidManifest 定义的 用户协议授权 进程名
        String agreementAuthProcessName = getPackageName() + PROCESS_NAME_SPACE;
        String currentProcessName = AppTool.getCurrentProcessName(this);
        return TextUtils.equals(currentProcessName, agreementAuthProcessName);
    }

    protected void safetyAttachBaseContext(Context base) {
    }

    protected void safetyOnCreate() {
    }
}

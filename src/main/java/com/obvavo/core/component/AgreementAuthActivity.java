/*
 * Shows the user agreement consent dialogs and reports the decision back to the waiting
 * AgreementAuthApplication through files. Every UI step is a message to mGameHandler, starting
 * with the consent dialog. Agreeing with the checkbox ticked creates the certificate and deletes
 * the lock; a confirmed refusal or the Home key deletes only the lock. After either, the activity
 * finishes and kills its own process, and the deleted lock is what releases the waiting process.
 */
package com.obvavo.core.component;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.Toast;

import com.obvavo.core.AgreementAuthApplication;
import com.obvavo.core.R;
import com.obvavo.core.dialog.DialogTool;
import com.obvavo.core.notchlib.NotchScreenManager;
import com.obvavo.core.tool.ObjEmptySafety;

import java.io.File;
import java.io.IOException;

public class AgreementAuthActivity extends Activity {
    public static final int REQUEST_SHOW_AGREEMENT_AUTH_PAGE = 1000;
    public static final int REQUEST_SHOW_PRIVACY_POLICY_WEB_CONTENT_PAGE = 1001;
    public static final int REQUEST_SHOW_USER_AGREEMENT_WEB_CONTENT_PAGE = 1002;
    public static final int REQUEST_SHOW_STAY_AGAIN_DIALOG = 1003;
    public static final int FAILED_AGREEMENT_AUTH = 1004;
    public static final int SUCCESS_AGREEMENT_AUTH = 1005;
    public static final int REQUEST_CLICK_CHECK_BOX = 1006;

    /**
     * Flipped on each checkbox click rather than read from the view, and copied into the checkbox
     * whenever the consent dialog is built, so the two start matching. It starts false and is
     * static, so it keeps its value for the life of the process.
     */
    public static boolean AGREE_PRIVACY_POLICY_AND_USER_AGREEMENT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        setContentView(R.layout.activity_agreement_auth);
        // Catches ACTION_CLOSE_SYSTEM_DIALOGS so a Home press can be handled; it is unregistered
        // in onDestroy.
        registerReceiver(broadcastReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        mGameHandler.sendEmptyMessage(REQUEST_SHOW_AGREEMENT_AUTH_PAGE);
    }

    /**
     * Created with the constructing thread's looper, which for an activity is the main thread, so
     * each case runs on the UI thread in order.
     */
    protected final Handler mGameHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REQUEST_SHOW_PRIVACY_POLICY_WEB_CONTENT_PAGE:
                    // 1 is passed for the privacy-policy request and 2 for the user-agreement
                    // request.
                    DialogTool.showTermsAndConditionsDialog(AgreementAuthActivity.this, 1);
                    break;
                case REQUEST_SHOW_USER_AGREEMENT_WEB_CONTENT_PAGE:
                    DialogTool.showTermsAndConditionsDialog(AgreementAuthActivity.this, 2);
                    break;
                case REQUEST_SHOW_STAY_AGAIN_DIALOG:
                    // Refusal needs confirmation: btn1 only closes this dialog, leaving the
                    // consent dialog open, while tv3 sends FAILED_AGREEMENT_AUTH.
                    DialogTool.showLyDialog(AgreementAuthActivity.this, R.layout.dialog_recall_user_agreement)
                            .setClickListen(R.id.btn1, (dialog, view) -> dialog.dismiss())
                            .setClickListen(R.id.tv3, (dialog, view) -> {
                                dialog.dismiss();
                                mGameHandler.sendEmptyMessage(FAILED_AGREEMENT_AUTH);
                            });
                    break;
                case FAILED_AGREEMENT_AUTH:
                    // Exiting without deleting the lock would leave the waiting process polling
                    // forever, so on failure the activity stays open and the user can retry.
                    if (removeLockFile()) {
                        exitAgreementAuthActivity();
                    } else {
                        Toast.makeText(AgreementAuthActivity.this, "Please try again later !!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case SUCCESS_AGREEMENT_AUTH:
                    if (AGREE_PRIVACY_POLICY_AND_USER_AGREEMENT) {
                        // The certificate is created before the lock is removed because the
                        // waiting process checks the certificate as soon as the lock is gone; the
                        // other order could read as a refusal. If creation fails, && skips the
                        // lock removal.
                        boolean success = generateAgreementAuthCert() && removeLockFile();
                        if (success) {
                            exitAgreementAuthActivity();
                        } else {
                            Toast.makeText(AgreementAuthActivity.this, "Please try again later !!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(AgreementAuthActivity.this, "请阅读并同意隐私政策和用户协议！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case REQUEST_SHOW_AGREEMENT_AUTH_PAGE:
                    // Each clickable view is wired to a message, then the checkbox is fetched from
                    // the built dialog so its state can be set.
                    CheckBox privacyPolicyCheckbox = (CheckBox) DialogTool.showLyDialog(AgreementAuthActivity.this, R.layout.dialog_request_agreement_auth)
                            .setClickListen(R.id.tv_go_privacy_policy_page, view -> mGameHandler.sendEmptyMessage(REQUEST_SHOW_PRIVACY_POLICY_WEB_CONTENT_PAGE))
                            .setClickListen(R.id.tv_go_user_agreement_page, view -> mGameHandler.sendEmptyMessage(REQUEST_SHOW_USER_AGREEMENT_WEB_CONTENT_PAGE))
                            .setClickListen(R.id.refuse, view -> mGameHandler.sendEmptyMessage(REQUEST_SHOW_STAY_AGAIN_DIALOG))
                            .setClickListen(R.id.agree, view -> mGameHandler.sendEmptyMessage(SUCCESS_AGREEMENT_AUTH))
                            .setClickListen(R.id.permission_btn_agree_check, view -> mGameHandler.sendEmptyMessage(REQUEST_CLICK_CHECK_BOX))
                            .getmAlertDialog().findViewById(R.id.permission_btn_agree_check);
                    privacyPolicyCheckbox.setChecked(AGREE_PRIVACY_POLICY_AND_USER_AGREEMENT);
                    break;
                case REQUEST_CLICK_CHECK_BOX:
                    AGREE_PRIVACY_POLICY_AND_USER_AGREEMENT = !AGREE_PRIVACY_POLICY_AND_USER_AGREEMENT;
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed so the screen can only be left by deciding or by the Home key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only an ACTION_CLOSE_SYSTEM_DIALOGS intent whose reason extra is homekey leads to an
            // exit; any other reason is ignored.
            ObjEmptySafety.ofNullable(intent)
                    .map(received -> !Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(received.getAction()) ? null : received)
                    .map(closeDialogsIntent -> closeDialogsIntent.getStringExtra("reason"))
                    .ifPresent(reason -> {
                        if ("homekey".equals(reason)) { // 表示按了home键
                            // Home counts as a refusal: only the lock is removed and no
                            // certificate is made.
                            if (removeLockFile()) {
                                exitAgreementAuthActivity();
                            } else {
                                Toast.makeText(AgreementAuthActivity.this, "Please try again later !!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }


    /**
     * The cert is empty; only its existence is checked. A cert file made by an earlier try counts
     * as made.
     */
    private boolean generateAgreementAuthCert() {
        File file = new File(getFilesDir(), AgreementAuthApplication.CERT_FILE_NAME);
        try {
            return file.createNewFile() || file.isFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A lock that is already gone counts as removed.
     */
    private boolean removeLockFile() {
        File lockFile = new File(getCacheDir(), AgreementAuthApplication.LOCK_FILE_NAME);
        if (!lockFile.exists()) {
            return true;
        }
        return lockFile.delete();
    }

    /**
     * Killing the process ends the consent process; the files are the only outcome the waiting
     * process reads, and the static consent flag is lost.
     */
    private void exitAgreementAuthActivity() {
        finish();
        Process.killProcess(Process.myPid());
    }
}

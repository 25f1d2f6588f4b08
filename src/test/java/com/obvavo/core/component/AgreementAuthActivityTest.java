/*
 * Runs AgreementAuthActivity as the consent process and checks its file handshake. A lock file in
 * the cache dir stands for pending consent, and a cert file in the files dir records agreement.
 * Agreeing with the box ticked writes the cert, deletes the lock, finishes and kills the process.
 * Refusing through the recall dialog or the home key deletes the lock without a cert. Agreeing
 * without the box, a cert that cannot be written, the terms pages and the back key all leave the
 * lock in place.
 */
package com.obvavo.core.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.obvavo.core.AgreementAuthApplication;
import com.obvavo.core.R;
import com.obvavo.testing.ConsentGrantedTestRunner;
import com.obvavo.testing.ConsentWatcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

/** The consent page in its own process ("consent-process mode"). */
@RunWith(ConsentGrantedTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AgreementAuthActivityTest {
    private File lock;
    private File cert;
    private AgreementAuthActivity activity;
    private Dialog consent;

    @Before
    public void setUp() throws Exception {
        // Robolectric's list of running processes, reached by reflection: a first entry with this
        // pid and the consent process name makes the app run as that process.
        List<RunningAppProcessInfo> processes = ReflectionHelpers.getStaticField(ShadowActivityManager.class, "processes");
        processes.add(0, new RunningAppProcessInfo("com.obvavo.core" + AgreementAuthApplication.PROCESS_NAME_SPACE, Process.myPid(), null));
        Application app = RuntimeEnvironment.getApplication();
        ConsentWatcher.stop(); // this test plays the waiting app's side
        lock = new File(app.getCacheDir(), AgreementAuthApplication.LOCK_FILE_NAME);
        cert = new File(app.getFilesDir(), AgreementAuthApplication.CERT_FILE_NAME);
        assertFalse(cert.exists());
        // createNewFile returns true only for a new file, so each test starts with a fresh lock
        // and no cert.
        assertTrue(lock.createNewFile());
        // The static agreement flag is cleared before the activity is built so that no earlier
        // agreement carries over.
        AgreementAuthActivity.AGREE_PRIVACY_POLICY_AND_USER_AGREEMENT = false;
        activity = Robolectric.buildActivity(AgreementAuthActivity.class).setup().get();
        // Idling lets the consent dialog appear before it is fetched.
        idle();
        consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
    }

    @Test
    public void agreeWithTheBoxTickedWritesTheCertAndRemovesTheLock() {
        click(consent, R.id.permission_btn_agree_check);
        click(consent, R.id.agree);
        assertTrue(cert.exists());
        assertFalse(lock.exists());
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void agreeNeedsTheBoxAndTheCertBeforeTheLockGoes() {
        // Without the box only a toast appears and neither file changes.
        click(consent, R.id.agree);
        assertEquals("请阅读并同意隐私政策和用户协议！", ShadowToast.getTextOfLatestToast());
        assertTrue(lock.exists());
        assertFalse(cert.exists());
        assertFalse(activity.isFinishing());

        // A directory at the cert path makes writing the cert fail.
        assertTrue(cert.mkdirs()); // the cert cannot be written
        click(consent, R.id.permission_btn_agree_check);
        click(consent, R.id.agree);
        assertEquals("Please try again later !!", ShadowToast.getTextOfLatestToast());
        // A failed write keeps the lock, so the waiting side still sees consent as pending.
        assertTrue(lock.exists());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void refuseOpensTheRecallDialog() {
        click(consent, R.id.refuse);
        Dialog recall = ShadowDialog.getLatestDialog();
        assertNotSame(consent, recall);
        // btn1 closes the recall dialog and returns to the consent dialog, which is still showing.
        click(recall, R.id.btn1);
        assertFalse(recall.isShowing());
        assertTrue(consent.isShowing());
        assertTrue(lock.exists());
        assertFalse(activity.isFinishing());

        click(consent, R.id.refuse);
        // tv3 on a fresh recall dialog is the final refusal: the lock goes and no cert is written.
        click(ShadowDialog.getLatestDialog(), R.id.tv3);
        assertFalse(lock.exists());
        assertFalse(cert.exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeKeyRefuses() {
        // The close-system-dialogs broadcast with reason homekey is handled like the final
        // refusal.
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        assertFalse(lock.exists());
        assertFalse(cert.exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void termsPagesOpenAndCloseAndBackIsSwallowed() {
        String[][] pages = {
                {"隐私政策", activity.getString(R.string.privacy_policy_link)},
                {"用户协议", "http://www.game-host.example/agree/user_agreement.html"}};
        int[] links = {R.id.tv_go_privacy_policy_page, R.id.tv_go_user_agreement_page};
        for (int i = 0; i < links.length; i++) {
            click(consent, links[i]);
            Dialog page = ShadowDialog.getLatestDialog();
            assertEquals(pages[i][0], ((TextView) page.findViewById(R.id.terms_and_conditions_title)).getText().toString());
            WebView web = page.findViewById(R.id.terms_and_conditions_web_content);
            // Each link loads its page into the terms dialog's WebView, and the first address
            // comes from a string resource.
            assertEquals(pages[i][1], shadowOf(web).getLastLoadedUrl());
            click(page, R.id.terms_and_conditions_back);
            assertFalse(page.isShowing());
        }

        // A full back press, down then up, leaves the activity, the dialog and the lock as they
        // were.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(activity.isFinishing());
        assertTrue(consent.isShowing());
        assertTrue(lock.exists());
    }

    private static void click(Dialog dialog, int id) {
        // Idling after the click runs whatever the click posted to the main looper.
        dialog.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

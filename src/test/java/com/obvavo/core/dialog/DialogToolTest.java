/*
 * Exercises the dialog helpers on a plain Robolectric activity: a layout dialog whose wrapper
 * binds click handlers by view id, a terms dialog whose title and page depend on its from
 * argument, and FeedbackDialog's validation and problem-type radio group. Each test reads results
 * back through Robolectric shadows: the latest dialog, the last URL a WebView loaded and the
 * latest toast. Where the code posts work, the main looper is idled before asserting.
 */
package com.obvavo.core.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.obvavo.core.R;
import com.obvavo.testing.ConsentGrantedTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(ConsentGrantedTestRunner.class)
public class DialogToolTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void showLyDialogShowsLayoutAtNinetyPercentAndWiresClicks() {
        AtomicReference<View> clicked = new AtomicReference<>();
        // setClickListen returns the wrapper, so bindings chain; the first log entry under the
        // DialogWrapper tag must mention the id of the second binding.
        DialogTool.DialogWrapper wrapper = DialogTool.showLyDialog(activity, R.layout.dialog_recall_user_agreement)
                .setClickListen(R.id.btn1, (dialog, view) -> clicked.set(view))
                .setClickListen(R.id.agree, (dialog, view) -> dialog.dismiss());
        AlertDialog dialog = wrapper.getmAlertDialog();

        assertTrue(dialog.isShowing());
        assertSame(dialog, ShadowDialog.getLatestDialog());
        int displayWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        // The window width is 90 percent of the display width, truncated to int; a 1000-pixel-wide
        // display gives 900.
        assertEquals((int) (displayWidth * 0.9f), dialog.getWindow().getAttributes().width);
        View btn1 = dialog.findViewById(R.id.btn1);
        // performClick returns true only when a click listener is attached, so this also proves
        // the binding was installed.
        assertTrue(btn1.performClick());
        assertSame(btn1, clicked.get());
        assertTrue(ShadowLog.getLogsForTag("DialogWrapper").get(0).msg.contains(String.valueOf(R.id.agree)));
    }

    @Test
    public void termsDialogTitleFollowsFromAndBackCloses() {
        // Runs with 2 first and then 1 on the same activity, so the second pass checks the newest
        // dialog, not the one already closed.
        for (int from : new int[]{2, 1}) {
            DialogTool.showTermsAndConditionsDialog(activity, from);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            TextView title = dialog.findViewById(R.id.terms_and_conditions_title);
            WebView web = dialog.findViewById(R.id.terms_and_conditions_web_content);
            // A from of 2 gives the user-agreement title and its fixed page; with 1 the dialog
            // shows the privacy title and loads the URL from the privacy_policy_link string
            // resource.
            if (from == 2) {
                assertEquals("用户协议", title.getText().toString());
                assertEquals("http://www.game-host.example/agree/user_agreement.html", shadowOf(web).getLastLoadedUrl());
            } else {
                assertEquals("隐私政策", title.getText().toString());
                assertEquals(activity.getString(R.string.privacy_policy_link), shadowOf(web).getLastLoadedUrl());
            }
            // The back view must dismiss the dialog.
            dialog.findViewById(R.id.terms_and_conditions_back).performClick();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void feedbackNeedsTextAndSwitchesProblemType() throws Exception {
        FeedbackDialog dialog = new FeedbackDialog(activity);
        dialog.show();
        View submit = dialog.findViewById(R.id.btn_feedback_submit);
        // Submitting with empty content keeps the dialog open and shows a prompt toast; the looper
        // is idled first so a posted toast has been shown.
        submit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertEquals("请输入意见内容，再提交", ShadowToast.getTextOfLatestToast());

        RadioGroup group = dialog.findViewById(R.id.rg_problem_type);
        // problemType is private, so reflection reads it; checking the product-suggestion button
        // sets it to 1 and the problem-feedback button sets it back to 0.
        Field type = FeedbackDialog.class.getDeclaredField("problemType");
        type.setAccessible(true);
        group.check(R.id.rb_product_suggestion);
        assertEquals(1, type.getInt(dialog));
        group.check(R.id.rb_problem_feedback);
        assertEquals(0, type.getInt(dialog));

        ((TextView) dialog.findViewById(R.id.et_feedback_content)).setText("lag on level 3");
        // With text entered, submit closes the dialog and shows the success toast.
        submit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }
}

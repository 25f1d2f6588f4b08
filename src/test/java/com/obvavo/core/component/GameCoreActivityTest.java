/*
 * Checks GameCoreActivity's startup. The permission request is spaced 24 hours apart and skipped
 * on two platforms. The logo page hides and queued wait-run tasks run a few seconds after the
 * permission result. A game view is moved into game_content, and the two terms pages open. The
 * preference key holding the last request time and the hour and permission constants are shared
 * with SplashActivityTest.
 */
package com.obvavo.core.component;

import static com.obvavo.core.component.SplashActivityTest.HOUR;
import static com.obvavo.core.component.SplashActivityTest.KEY;
import static com.obvavo.core.component.SplashActivityTest.PERMISSIONS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvavo.ad.AdPlatformType;
import com.obvavo.core.AndroidApplication;
import com.obvavo.core.R;
import com.obvavo.core.tool.ObvavoPreferences;
import com.obvavo.testing.ConsentGrantedTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(ConsentGrantedTestRunner.class)
public class GameCoreActivityTest {

    @Test
    public void logoHidesAndWaitingTasksRun4sAfterThePermissionResult() {
        GameCoreActivity game = Robolectric.buildActivity(GameCoreActivity.class).setup().get();
        View logo = logo(game);
        assertEquals(View.VISIBLE, logo.getVisibility());
        boolean[] ran = {false};
        // Queued before the result, so it waits for the same delay that hides the logo.
        game.mWaitRunHost.addWaitRunTask(() -> ran[0] = true);
        PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // Three results of 0, which is PackageManager.PERMISSION_GRANTED.
        game.onRequestPermissionsResult(request.requestCode, PERMISSIONS, new int[]{0, 0, 0});
        // Nothing happens by 3.9 s after the result, but by 5 s the logo is gone and the task ran.
        idleFor(3900);
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertFalse(ran[0]);
        idleFor(1100);
        assertEquals(View.GONE, logo.getVisibility());
        assertTrue(ran[0]);
    }

    @Test
    public void vivoAndOppoStoreSkipTheRequest() {
        for (AdPlatformType platform : new AdPlatformType[]{AdPlatformType.VIVO, AdPlatformType.OPPOASTORE}) {
            // Set before each activity is built, so it replaces the platform read at startup.
            ReflectionHelpers.setStaticField(AndroidApplication.class, "mAdPlatformType", platform);
            GameCoreActivity game = Robolectric.buildActivity(GameCoreActivity.class).setup().get();
            assertNull(platform.name(), shadowOf(game).getLastRequestedPermission());
            // KEY is never written when the request is skipped, yet the logo still hides within 5
            // s.
            assertEquals(0L, ObvavoPreferences.getInstance().find(KEY, 0L));
            idleFor(5000);
            assertEquals(View.GONE, logo(game).getVisibility());
        }
    }

    @Test
    public void permissionsAreAskedAgainOnlyAfter24Hours() {
        // 23 hours is inside the 24-hour window, so no request is made and the stored time stays.
        long last = System.currentTimeMillis() - 23 * HOUR;
        ObvavoPreferences.getInstance().putAndCommit(KEY, last);
        GameCoreActivity game = Robolectric.buildActivity(GameCoreActivity.class).setup().get();
        assertNull(shadowOf(game).getLastRequestedPermission());
        assertEquals(last, ObvavoPreferences.getInstance().find(KEY, 0L));

        // 25 hours is past it, so the request is made and KEY is rewritten to about now.
        ObvavoPreferences.getInstance().putAndCommit(KEY, System.currentTimeMillis() - 25 * HOUR);
        game = Robolectric.buildActivity(GameCoreActivity.class).setup().get();
        assertArrayEquals(PERMISSIONS, shadowOf(game).getLastRequestedPermission().requestedPermissions);
        assertTrue(System.currentTimeMillis() - ObvavoPreferences.getInstance().find(KEY, 0L) < HOUR);
    }

    @Test
    public void attachGameToWindowsPutsTheViewIntoGameContent() {
        GameCoreActivity game = Robolectric.buildActivity(GameCoreActivity.class).setup().get();
        FrameLayout gameContent = game.findViewById(R.id.game_content);
        // A first view is attached so the later call must replace it rather than add beside it.
        game.attachGameToWindows(new View(game));
        FrameLayout oldParent = new FrameLayout(game);
        View gameView = new View(game);
        oldParent.addView(gameView);

        // This view still has a parent, which attaching must detach it from.
        game.attachGameToWindows(gameView);
        assertEquals(1, gameContent.getChildCount());
        assertSame(gameView, gameContent.getChildAt(0));
        assertEquals(0, oldParent.getChildCount());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, gameView.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, gameView.getLayoutParams().height);
    }

    @Test
    public void termsPagesOpen() {
        GameCoreActivity game = Robolectric.buildActivity(GameCoreActivity.class).setup().get();
        game.showPrivacyPolicyPage();
        // Zero-length idling runs the tasks already posted, which shows the dialog.
        idleFor(0);
        assertEquals("隐私政策", termsTitle());
        game.showUserAgreementPage();
        idleFor(0);
        assertEquals("用户协议", termsTitle());
    }

    private static String termsTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.terms_and_conditions_title)).getText().toString();
    }

    /** The logo page, inflated from its ViewStub in place over game_content. */
    private static View logo(GameCoreActivity game) {
        return ((ViewGroup) game.findViewById(R.id.game_content).getParent()).getChildAt(1);
    }

    private static void idleFor(long ms) {
        // Advances the main looper's clock by ms and runs each task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}

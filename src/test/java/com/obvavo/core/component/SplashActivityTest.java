/*
 * Drives SplashActivity through its permission flow. On launch the activity either requests three
 * runtime permissions and stores the request time under KEY, or skips the request and starts
 * GameCoreActivity directly. The tests cover four cases: a granted result, a platform type that
 * bypasses the request, a last request under 48 hours old, and one over 48 hours old where only
 * permissions with a rationale flag set are asked. The started helper drains the shadow's
 * started-activity queue, so each call sees only intents started since the previous call.
 */
package com.obvavo.core.component;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.obvavo.ad.AdPlatformType;
import com.obvavo.core.AndroidApplication;
import com.obvavo.core.tool.ObvavoPreferences;
import com.obvavo.testing.ConsentGrantedTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.util.ReflectionHelpers;

@RunWith(ConsentGrantedTestRunner.class)
public class SplashActivityTest {
    /**
     * Preference key the activity writes with the time of its last permission request; tests seed
     * it to simulate earlier requests.
     */
    static final String KEY = "last_request_permission_time";
    static final String[] PERMISSIONS = {READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION};
    /**
     * One hour in milliseconds; 47 and 49 hours put the seeded time just inside and just outside
     * the 48-hour window the tests exercise.
     */
    static final long HOUR = 3600_000L;

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void grantedPermissionsLeadIntoTheGameContent() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        assertTrue(ObvavoPreferences.getInstance().find(KEY, 0L) > 0L);
        assertFalse(started(splash, GameCoreActivity.class));

        // Grants the permissions in the shadow application too, so a later permission check agrees
        // with the result array passed next.
        shadowOf(app).grantPermissions(PERMISSIONS);
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        // A result with another request code must be ignored: after idling the looper so any
        // posted work runs, no GameCoreActivity start has been recorded.
        splash.onRequestPermissionsResult(request.requestCode + 1, PERMISSIONS, granted);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(started(splash, GameCoreActivity.class));
        // Only the matching request code moves the splash on; it starts GameCoreActivity and
        // finishes itself.
        splash.onRequestPermissionsResult(request.requestCode, PERMISSIONS, granted);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(started(splash, GameCoreActivity.class));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void vivoSkipsTheRequest() {
        // The static platform type is set through reflection; with this value the activity neither
        // requests permissions nor writes KEY, and goes straight to the game.
        ReflectionHelpers.setStaticField(AndroidApplication.class, "mAdPlatformType", AdPlatformType.VIVO);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(shadowOf(splash).getLastRequestedPermission());
        assertEquals(0L, ObvavoPreferences.getInstance().find(KEY, 0L));
        assertTrue(started(splash, GameCoreActivity.class));
    }

    @Test
    public void within48HoursNothingIsAskedAgain() {
        for (String permission : PERMISSIONS) {
            // Every permission reports a rationale, so none counts as never-ask-again and only the
            // 47-hour-old timestamp can suppress the request.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        long last = System.currentTimeMillis() - 47 * HOUR;
        ObvavoPreferences.getInstance().putAndCommit(KEY, last);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(shadowOf(splash).getLastRequestedPermission());
        // KEY keeps the seeded value, showing no new request was recorded.
        assertEquals(last, ObvavoPreferences.getInstance().find(KEY, 0L));
        assertTrue(started(splash, GameCoreActivity.class));
    }

    @Test
    public void after48HoursOnlyPermissionsNotMarkedNeverAskAgainAreAsked() {
        // Only READ_PHONE_STATE reports a rationale, so the other two are left out and the request
        // holds just that one permission.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, true);
        ObvavoPreferences.getInstance().putAndCommit(KEY, System.currentTimeMillis() - 49 * HOUR);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertArrayEquals(new String[]{READ_PHONE_STATE}, shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        // KEY was refreshed to about now; the one-hour tolerance only separates a fresh write from
        // the value seeded 49 hours back.
        assertTrue(System.currentTimeMillis() - ObvavoPreferences.getInstance().find(KEY, 0L) < HOUR);
    }

    /** Drains the started-activity stack; true if an intent for the class was on it. */
    static boolean started(Activity activity, Class<?> target) {
        boolean found = false;
        // getNextStartedActivity removes each intent it returns, so the loop empties the queue and
        // a second call finds only newer starts.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // The |= keeps draining after a match; intents without a component never match.
            found |= next.getComponent() != null && next.getComponent().getClassName().equals(target.getName());
        }
        return found;
    }
}

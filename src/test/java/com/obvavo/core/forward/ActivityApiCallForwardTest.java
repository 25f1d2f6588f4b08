/*
 * Verifies that ActivityApiCallForward relays a GameCoreActivity's permission and activity results
 * to listeners registered per request code. A listener receives only results whose request code
 * matches, and only the first such result; later matching results leave its list unchanged.
 * Delivery happens once the main looper is idled, so each check follows idle(). Registering a
 * fresh listener for the same code makes the next matching result arrive again.
 */
package com.obvavo.core.forward;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.obvavo.core.component.GameCoreActivity;
import com.obvavo.testing.ConsentGrantedTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

@RunWith(ConsentGrantedTestRunner.class)
public class ActivityApiCallForwardTest {
    private final GameCoreActivity activity = Robolectric.buildActivity(GameCoreActivity.class).setup().get();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void permissionResultReachesItsListenerOnce() {
        List<ActivityApiCallForward.OnRequestPermissionsResultMessage> got = new ArrayList<>();
        // The listener is registered for 4242; 4243 is sent first to show that another code is
        // dropped.
        ActivityApiCallForward.receiveOnRequestPermissionsResultBroadcast(activity, 4242, got::add);
        String[] perms = {"android.permission.VIBRATE"};
        activity.onRequestPermissionsResult(4243, perms, new int[]{0});
        idle();
        assertEquals(0, got.size());
        // Two results for 4242 arrive in a row, but only the first, denied with -1, reaches the
        // listener, so it fires once.
        activity.onRequestPermissionsResult(4242, perms, new int[]{-1});
        activity.onRequestPermissionsResult(4242, perms, new int[]{0});
        idle();
        assertEquals(1, got.size());
        assertEquals(4242, got.get(0).requestCode);
        assertArrayEquals(perms, got.get(0).permissions);
        // The message holds the first call's arrays: the -1 grant, not the later 0.
        assertArrayEquals(new int[]{-1}, got.get(0).grantResults);
    }

    @Test
    public void activityResultReachesItsListenerOnce() {
        List<ActivityApiCallForward.OnActivityResultMessage> got = new ArrayList<>();
        ActivityApiCallForward.receiveOnActivityResultBroadcast(activity,
                ActivityApiCallForward.REQUEST_CODE_HUAWEI_SIGN_IN_ON_ACTIVITY_RESULT, got::add);
        Intent other = new Intent("other");
        Intent signIn = new Intent("sign_in");
        // Both intents are started so receiveResult can pair each result with the request code it
        // was started under.
        activity.startActivityForResult(other, 7);
        activity.startActivityForResult(signIn, ActivityApiCallForward.REQUEST_CODE_HUAWEI_SIGN_IN_ON_ACTIVITY_RESULT);
        shadowOf(activity).receiveResult(other, Activity.RESULT_OK, new Intent("data7"));
        idle();
        assertEquals(0, got.size());
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent("signed"));
        idle();
        // A second matching result, now RESULT_CANCELED, is not delivered because the listener has
        // already fired.
        activity.startActivityForResult(signIn, ActivityApiCallForward.REQUEST_CODE_HUAWEI_SIGN_IN_ON_ACTIVITY_RESULT);
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_CANCELED, new Intent("again"));
        idle();
        assertEquals(1, got.size());
        assertEquals(Activity.RESULT_OK, got.get(0).resultCode);
        assertEquals("signed", got.get(0).mIntent.getAction());

        // a cancelled sign-in without data still reaches the next listener
        ActivityApiCallForward.receiveOnActivityResultBroadcast(activity,
                ActivityApiCallForward.REQUEST_CODE_HUAWEI_SIGN_IN_ON_ACTIVITY_RESULT, got::add);
        // Idles once so any work the registration posted runs before the result arrives.
        idle();
        activity.startActivityForResult(signIn, ActivityApiCallForward.REQUEST_CODE_HUAWEI_SIGN_IN_ON_ACTIVITY_RESULT);
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(2, got.size());
        // The cancelled result code passes through even though no data intent came with it.
        assertEquals(Activity.RESULT_CANCELED, got.get(1).resultCode);
    }
}

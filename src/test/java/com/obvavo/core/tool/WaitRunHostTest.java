/*
 * Tests that GameCoreActivity's WaitRunHost holds queued tasks until the 4 s logo page is over,
 * then runs them in the order added. Tasks added after that run on the next idle with no further
 * wait. The three permissions are granted before the activity is built and set up.
 */
package com.obvavo.core.tool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.obvavo.core.component.GameCoreActivity;
import com.obvavo.testing.ConsentGrantedTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(ConsentGrantedTestRunner.class)
public class WaitRunHostTest {

    @Test
    public void gameTasksWaitForTheLogoPageThenRunAtOnce() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        GameCoreActivity activity = Robolectric.buildActivity(GameCoreActivity.class).setup().get();
        List<String> ran = new ArrayList<>();
        activity.mWaitRunHost.addWaitRunTask(() -> ran.add("first"));
        activity.mWaitRunHost.addWaitRunTask(() -> ran.add("second"));
        // 3900 ms is just short of the 4 s mark, so neither queued task has run yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertEquals(0, ran.size());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the 4 s logo page is over
        // Once 4 s have passed, both queued tasks have run, in insertion order.
        assertEquals(List.of("first", "second"), ran);

        // After the wait is over a new task needs only a plain idle of pending posts, no extra
        // delay, to run.
        activity.mWaitRunHost.addWaitRunTask(() -> ran.add("later"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("first", "second", "later"), ran);
    }
}

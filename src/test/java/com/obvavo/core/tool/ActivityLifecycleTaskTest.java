/*
 * Tests the ActivityLifecycleTask singleton. It counts started activities to report moves to
 * foreground and background, tracks the resumed activity, and holds tasks until their activity is
 * visible. The singleton outlives each test, so the listener is removed afterwards and the first
 * test resets the private start counter by reflection. Listener calls are recorded as strings
 * naming the activity and the direction.
 */
package com.obvavo.core.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.obvavo.core.component.GameCoreActivity;
import com.obvavo.testing.ConsentGrantedTestRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(ConsentGrantedTestRunner.class)
public class ActivityLifecycleTaskTest {
    private final ActivityLifecycleTask task = ActivityLifecycleTask.getInstance();
    private final List<String> changes = new ArrayList<>();
    private final ActivityLifecycleTask.BackgroundListener listener =
            (activity, isToBack) -> changes.add(activity.getClass().getSimpleName() + (isToBack ? " back" : " front"));

    @After
    public void removeListener() {
        task.removeBackListener(listener);
    }

    @Test
    public void backgroundListenersFireOnFirstStartAndLastStop() throws Exception {
        Field refCount = ActivityLifecycleTask.class.getDeclaredField("mRefCount");
        refCount.setAccessible(true);
        // Zeroing mRefCount makes the next start the first one, whatever earlier tests left
        // behind.
        refCount.setInt(task, 0);
        task.addBackListener(listener);

        ActivityController<GameCoreActivity> first = Robolectric.buildActivity(GameCoreActivity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // Only the first start, taking the count from 0 to 1, notifies; the second activity's
        // start does not.
        assertEquals(List.of("GameCoreActivity front"), changes);
        first.pause().stop();
        // One of two started activities stopping leaves the count at 1, so nothing fires; the
        // second stop reaches 0 and reports back with that activity.
        assertEquals(1, changes.size());
        second.pause().stop();
        assertEquals(List.of("GameCoreActivity front", "Activity back"), changes);
    }

    @Test
    public void visibleTasksRunOnResumeAndTopActivityIsTracked() throws Exception {
        ActivityController<GameCoreActivity> controller = Robolectric.buildActivity(GameCoreActivity.class).setup();
        GameCoreActivity activity = controller.get();
        // After setup the resumed activity is the top activity.
        assertSame(activity, task.obtainTopActivity());
        // The activity is resumed, so the task runs at once.
        task.runWhenTheActivityIsVisible(activity, () -> changes.add("now"));
        assertEquals(List.of("now"), changes);

        controller.pause();
        // Pausing clears the top activity.
        assertNull(task.obtainTopActivity());
        // While paused the task is held; it runs on the next resume.
        task.runWhenTheActivityIsVisible(activity, () -> changes.add("later"));
        assertEquals(1, changes.size());
        controller.resume();
        assertEquals(List.of("now", "later"), changes);
        assertSame(activity, task.obtainTopActivity());
        // A further pause and resume runs nothing, so a held task is dropped once it has run.
        controller.pause().resume();
        assertEquals(2, changes.size());

        // a destroyed activity leaves the map
        controller.pause().stop().destroy();
        // The per-activity map is private; after destroy the activity's entry must be gone.
        Field map = ActivityLifecycleTask.class.getDeclaredField("mActivityActivityEnhanceInfoMap");
        map.setAccessible(true);
        assertFalse(((Map<?, ?>) map.get(task)).containsKey(activity));
    }
}

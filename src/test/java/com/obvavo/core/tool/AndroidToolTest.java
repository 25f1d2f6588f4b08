/*
 * Checks AndroidTool helpers against the Robolectric application: meta-data lookup typed by the
 * caller, version-name lookup with a default, vibration duration clamping, detaching a view from
 * its parent, and whether an activity still counts as active.
 */
package com.obvavo.core.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Vibrator;
import android.view.View;
import android.widget.FrameLayout;

import com.obvavo.testing.ConsentGrantedTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(ConsentGrantedTestRunner.class)
public class AndroidToolTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void readsMetaDataAndVersionName() throws Exception {
        // readMetaDataValue is generic; the type argument must match what the manifest stores, a
        // string here and a boolean on the next line.
        assertEquals("huawei", AndroidTool.<String>readMetaDataValue(app, "ly_ad_platform_name"));
        assertEquals(Boolean.TRUE, AndroidTool.readMetaDataValue(app, "ly_game_debug_flag_name"));

        assertEquals("1.0.0", AndroidTool.getVersionName(app, "def"));
        // A wrapper reporting a package the package manager does not know makes getVersionName
        // fall back to the given default.
        Context unknown = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.example.absent";
            }
        };
        assertEquals("def", AndroidTool.getVersionName(unknown, "def"));
    }

    @Test
    public void vibrationIsClampedTo300To5000Ms() {
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // 100 ms is raised to 300 and 8000 ms cut to 5000; 1200 is in range and passes unchanged,
        // even with 0 as the second argument.
        AndroidTool.vibration(app, 128, 100);
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        AndroidTool.vibration(app, 128, 8000);
        assertEquals(5000, shadowOf(vibrator).getMilliseconds());
        AndroidTool.vibration(app, 0, 1200);
        assertEquals(1200, shadowOf(vibrator).getMilliseconds());
        assertTrue(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void unViewTreeBindDetachesFromItsParent() {
        View view = new View(app);
        FrameLayout parent = new FrameLayout(app);
        parent.addView(view);
        // The same view comes back after removal from its parent; calling again on a parentless
        // view just returns it.
        assertSame(view, AndroidTool.unViewTreeBind(view));
        assertNull(view.getParent());
        assertEquals(0, parent.getChildCount());
        assertSame(view, AndroidTool.unViewTreeBind(view));
    }

    @Test
    public void activityIsActiveUntilFinishedOrDestroyed() {
        // null counts as inactive.
        assertFalse(AndroidTool.checkActivityActive(null));
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(AndroidTool.checkActivityActive(controller.get()));
        // finish alone makes the activity inactive, before any destroy.
        controller.get().finish();
        assertFalse(AndroidTool.checkActivityActive(controller.get()));
        // A destroyed activity is inactive too.
        Activity other = Robolectric.buildActivity(Activity.class).setup().destroy().get();
        assertFalse(AndroidTool.checkActivityActive(other));
    }
}

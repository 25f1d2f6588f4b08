/*
 * Robolectric tests for AppTool, each with a fresh application from the consent-granting runner.
 * The first checks that the current process name is found by matching this process's pid in the
 * ActivityManager's running-process list. It also checks that the main process is the one whose
 * name equals the package name. The second checks that hiding the virtual buttons leaves exactly
 * an immersive-sticky fullscreen flag set on the window's decor view.
 */
package com.obvavo.core.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;
import android.view.View;

import com.obvavo.testing.ConsentGrantedTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(ConsentGrantedTestRunner.class)
public class AppToolTest {

    /**
     * Builds a RunningAppProcessInfo with only the name and pid set, which is all the lookup is
     * tested against.
     */
    private static ActivityManager.RunningAppProcessInfo process(String name, int pid) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = name;
        info.pid = pid;
        return info;
    }

    @Test
    public void processNameAndMainProcess() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        String pkg = app.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<>();
        // The package-named entry carries a different pid (myPid() + 1), so a lookup by name alone
        // would pick the wrong entry; only the ":remote" entry matches this process.
        list.add(process(pkg, Process.myPid() + 1));
        list.add(process(pkg + ":remote", Process.myPid()));
        shadowOf(am).setProcesses(list);
        assertEquals(pkg + ":remote", AppTool.getCurrentProcessName(app));
        assertFalse(AppTool.isMainProcess(app));

        // Now the entry that matches our pid carries the plain package name, so this process
        // counts as main.
        list.set(1, process(pkg, Process.myPid()));
        shadowOf(am).setProcesses(list);
        assertTrue(AppTool.isMainProcess(app));

        // With an empty process list nothing matches, so the name is null and isMainProcess
        // answers false.
        shadowOf(am).setProcesses(new ArrayList<>());
        assertNull(AppTool.getCurrentProcessName(app));
        assertFalse(AppTool.isMainProcess(app));
    }

    @Test
    public void hideVirtualButtonGoesImmersive() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppTool.hideVirtualButton(activity);
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        // Six flags OR'ed together; assertEquals demands exactly this set, no more and no fewer.
        int expected = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        assertEquals(expected, flags);
    }
}

/*
 * Creates the application lazily so its static fields can be reset first. It then checks what
 * startup sets up: the debug flag and ad platform, the first-install time kept across later inits,
 * and the exact analytics log calls. It also checks the lifecycle tracking and keep-screen-on flag
 * of a new activity.
 */
package com.obvavo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.WindowManager;

import com.obvavo.ad.AdPlatformType;
import com.obvavo.core.statistics.ReportEventFactory;
import com.obvavo.core.tool.ActivityLifecycleTask;
import com.obvavo.core.tool.ObvavoPreferences;
import com.obvavo.testing.ConsentGrantedTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.stream.Collectors;

/**
 * Lazy loading delays creating the application until RuntimeEnvironment.getApplication(), which
 * lets the test reset statics first.
 */
@RunWith(ConsentGrantedTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AndroidApplicationTest {

    @Test
    public void startReadsMetaDataAndStartsLifecyclePreferencesAndStatistics() {
        // statics of an earlier app in this JVM must not answer for this one
        ReflectionHelpers.setStaticField(AndroidApplication.class, "isDebug", false);
        ReflectionHelpers.setStaticField(AndroidApplication.class, "mAdPlatformType", AdPlatformType.NOTHING);
        ReportEventFactory.setReportEvent(null);
        // Read before the application exists, so the recorded first-install time must fall between
        // this and the check.
        long before = System.currentTimeMillis();
        Application app = RuntimeEnvironment.getApplication();

        assertSame(app, AndroidApplication.getApplication());
        // Both fields were reset just before, so these values can only come from this start.
        assertTrue(AndroidApplication.isDebug());
        assertEquals(AdPlatformType.HUAWEI, AndroidApplication.queryAdPlatform());
        long first = ObvavoPreferences.readFirstInstallTime();
        assertTrue(first >= before && first <= System.currentTimeMillis());
        ObvavoPreferences.getInstance().putAndCommit("first_install_time", 1L);
        ObvavoPreferences.init(app); // a later start keeps the recorded time
        assertEquals(1L, ObvavoPreferences.readFirstInstallTime());
        // Joined in order, so the assertion checks the exact three calls under that tag and their
        // order.
        String umeng = ShadowLog.getLogsForTag("UMeng").stream().map(l -> l.msg).collect(Collectors.joining("\n"));
        assertEquals("setLogEnabled true\ninit package=com.obvavo.core deviceType=1\nsetPageCollectionMode AUTO", umeng);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(activity, ActivityLifecycleTask.getInstance().obtainTopActivity());
        // The test sets no window flags, so keep-screen-on comes from startup.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }
}

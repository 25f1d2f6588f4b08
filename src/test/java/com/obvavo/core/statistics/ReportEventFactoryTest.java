/*
 * Covers ReportEventFactory.make, which reads the ly_statistics_name meta-data, builds the named
 * ReportEvent and caches it in a static AtomicReference. The first test drives the reporter the
 * manifest names through every call and reads its log lines. The second removes or changes the
 * meta-data and gets a shared no-op reporter that logs a failure line, until setReportEvent
 * installs a replacement. Because the cache is static, resetCachedReporter empties it by
 * reflection around each test and clears captured logs.
 */
package com.obvavo.core.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.obvavo.core.AndroidApplication;
import com.obvavo.core.tool.MapWrapper;
import com.obvavo.testing.ConsentGrantedTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

@RunWith(ConsentGrantedTestRunner.class)
public class ReportEventFactoryTest {

    /** After too: later tests get the reporter the manifest names. */
    @Before
    @After
    public void resetCachedReporter() throws Exception {
        Field f = ReportEventFactory.class.getDeclaredField("mReportEventRef");
        f.setAccessible(true);
        ((AtomicReference<?>) f.get(null)).set(null);
        ShadowLog.clear();
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void umengFromManifestReceivesEveryCall() {
        // The first make builds and caches the reporter; each call below shows up as one log line,
        // the map rendered as {level=7}.
        ReportEvent reporter = ReportEventFactory.make();
        reporter.init();
        reporter.onEvent(Events.LOGIN_SUCCESS);
        reporter.onEvent(Events.GAME_DURATION, "30");
        reporter.onEventObject(Events.UM_PLUS_GAME_LEVEL, MapWrapper.create().put("level", 7));
        // The exception is logged by its toString, class name and then message.
        reporter.onCatchEvent("crash", new IllegalStateException("boom"));

        List<String> umeng = logs("UMeng");
        assertTrue(umeng.toString(), umeng.contains("setLogEnabled true"));
        assertTrue(umeng.toString(), umeng.contains("init package=com.obvavo.core deviceType=1"));
        assertTrue(umeng.toString(), umeng.contains("onEvent loginSuccess"));
        assertTrue(umeng.toString(), umeng.contains("onEvent game_duration 30"));
        assertTrue(umeng.toString(), umeng.contains("onEventObject um_plus_game_level {level=7}"));
        assertTrue(umeng.toString(), umeng.contains("generateCustomLog crash java.lang.IllegalStateException: boom"));
        // A second make returns the cached instance instead of building another.
        assertSame(reporter, ReportEventFactory.make());
    }

    @Test
    public void missingOrUnknownNameGivesCachedNoOpUntilReplaced() throws Exception {
        // make reads the package info Robolectric keeps, so editing this ApplicationInfo changes
        // what make sees.
        ApplicationInfo ai = shadowOf(AndroidApplication.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.obvavo.core").applicationInfo;
        // null removes the entry; the upper-case name is not recognised either, and both give the
        // fallback.
        for (String name : new String[]{null, "UMENG"}) {
            // Clearing the cache on each pass stops make from returning the reporter built in the
            // previous pass.
            resetCachedReporter();
            if (name == null) {
                ai.metaData.remove("ly_statistics_name");
            } else {
                ai.metaData.putString("ly_statistics_name", name);
            }
            ReportEvent reporter = ReportEventFactory.make();
            reporter.onEvent(Events.LOGIN_FAILED);
            assertTrue(logs("UMeng").isEmpty());
            // On each call the fallback logs this line under its own tag instead of reporting.
            assertEquals("not install reportEventImpl", logs("failReportEvent").get(0));
            assertSame(reporter, ReportEventFactory.make());
        }
        // A proxy whose methods all return null is enough to show setReportEvent replacing the
        // cached no-op.
        ReportEvent mine = (ReportEvent) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{ReportEvent.class}, (p, m, a) -> null);
        ReportEventFactory.setReportEvent(mine);
        assertSame(mine, ReportEventFactory.make());
    }
}

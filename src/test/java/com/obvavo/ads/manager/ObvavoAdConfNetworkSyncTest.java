/*
 * Drives one ObvavoAdConfSyncManager through four syncs and checks which config it caches after
 * each one. The server JSON is rewritten into a temp file between steps. Each step then advances
 * the main looper by the expected pause and counts the manager's log lines to tell when a sync
 * starts and when it ends. A success takes the server config and waits 5 minutes, while an unknown
 * package keeps the cache and retries after 1 minute. A config blocking ADB on a release build
 * with ADB on is dropped, and an empty control list brings back the assets config.
 */
package com.obvavo.ads.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.obvavo.core.AndroidApplication;
import com.obvavo.testing.ConsentGrantedTestRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import kotlinx.coroutines.CoroutineScopeKt;

/** The ad config sync against the backend stand-in (stubs/server), whose data each step rewrites. */
@RunWith(ConsentGrantedTestRunner.class)
public class ObvavoAdConfNetworkSyncTest {
    /**
     * Every code here has the value '1', which the manager's own tests show turns that device
     * check off, so a config with this prefix passes these five checks.
     */
    private static final String ALLOW = "{code:'blockNoSim',value:'1'},{code:'blockEmulator',value:'1'},{code:'blockVPN',value:'1'},"
            + "{code:'blockDevelopment',value:'1'},{code:'blockRoot',value:'1'}";

    @After
    public void tearDown() {
        // serve and data point this property at a temp file, and clearing it keeps later tests
        // from reading this test's data.
        System.clearProperty("standin.data");
    }

    @Test
    public void syncTakesServerConfigKeepsCacheOnFailureAndReschedules() throws Exception {
        CoroutineScopeKt.cancel(ObvavoAdConfSyncManager.Companion.getS_INSTANCE(), null); // the app's own loop
        serve(ALLOW + ",{code:'showBannerIntervalTime',value:'7000'}", "{id:'net_banner',adType:8,adStyle:1,weight:1}");
        // Construction starts the sync loop, so the data is served before the manager is built.
        ObvavoAdConfSyncManager manager = new ObvavoAdConfSyncManager();
        Field debug = AndroidApplication.class.getDeclaredField("isDebug");
        debug.setAccessible(true);
        try {
            // Taken right after construction, this snapshot is the assets config the manager
            // starts on, and the last step compares against it.
            String assets = cache(manager);
            awaitSync(1);
            assertEquals(ObvavoAdConfSyncManager.CONF_FORM_NETWORK, manager.readConfSourceTag());
            assertEquals(7000, manager.obtainCallShowBannerIntervalTime());
            assertEquals("net_banner", manager.readCacheAdConfList().get(0).getId());
            String network = cache(manager);

            // a package the server does not know: non-zero code, cache kept, next try in 1 min
            Files.writeString(data(), "{\"adConf\":{}}");
            // A successful sync is followed by a 5-minute pause.
            nextSyncAfter(Duration.ofMinutes(5), 2);
            assertEquals(network, cache(manager));
            // a release build on a device with ADB on, and a config that blocks ADB: dropped
            debug.setBoolean(null, false);
            RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent("android.hardware.usb.action.USB_STATE").putExtra("adb", true));
            serve(ALLOW + ",{code:'blockADB',value:'0'}", "{id:'blocked',adType:8,adStyle:1,weight:1}");
            // This 1-minute pause comes from step 2's non-zero code, not from the data just
            // served.
            nextSyncAfter(Duration.ofMinutes(1), 3);
            assertEquals(network, cache(manager));
            assertEquals(ObvavoAdConfSyncManager.CONF_FORM_NETWORK, manager.readConfSourceTag());
            // Debug is back on before the last step, so the ADB control plays no part there.
            debug.setBoolean(null, true);
            // no controls: the assets config again
            serve("", "{id:'net_inters',adType:9,adStyle:1,weight:1}");
            // The dropped config of step 3 is still followed by the full 5 minutes, unlike the
            // unknown package.
            nextSyncAfter(Duration.ofMinutes(5), 4);
            assertEquals(assets, cache(manager));
            assertEquals(ObvavoAdConfSyncManager.CONF_FORM_ASSETS, manager.readConfSourceTag());
        } finally {
            debug.setBoolean(null, true);
            CoroutineScopeKt.cancel(manager, null);
        }
    }

    private static Path data() throws Exception {
        // Each call makes a fresh temp file and repoints the property at it, so a step reads only
        // what was written last.
        Path file = Files.createTempFile("backend", ".json");
        file.toFile().deleteOnExit();
        System.setProperty("standin.data", file.toString());
        return file;
    }

    private static void serve(String controls, String ads) throws Exception {
        // The single quotes are turned into double quotes across the whole string, including the
        // quotes inside controls and ads.
        Files.writeString(data(), ("{adConf:{'com.obvavo.core':{adControl:[" + controls + "],adChannelGame:[" + ads + "]}}}").replace('\'', '"'));
    }

    private static String cache(ObvavoAdConfSyncManager manager) {
        return new Gson().toJson(manager.readCacheAdControls()) + new Gson().toJson(manager.readCacheAdConfList());
    }

    private static long logs(String prefix) {
        // Counts this class's log lines that start with the prefix: 'start async' marks a sync
        // starting and 'next sync' one finishing.
        return ShadowLog.getLogsForTag(ObvavoAdConfSyncManager.class.getName()).stream().filter(l -> l.msg.startsWith(prefix)).count();
    }

    /** Idles the UI thread until the n-th sync has finished. */
    private static void awaitSync(int n) throws InterruptedException {
        // Each round idles the main looper and then sleeps 20 ms of real time, so 1500 rounds cap
        // the wait near 30 s.
        for (int i = 0; i < 1500 && logs("next sync") < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Also fails if more than n syncs have finished.
        assertEquals(n, logs("next sync"));
    }

    /** The n-th sync starts exactly after the given pause, not a second earlier. */
    private static void nextSyncAfter(Duration pause, int n) throws InterruptedException {
        // For 5 minutes this idles 4 min 59 s and expects only n-1 starts, and the last second
        // must bring the n-th.
        shadowOf(Looper.getMainLooper()).idleFor(pause.minusSeconds(1));
        assertEquals(n - 1, logs("start async"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(n, logs("start async"));
        awaitSync(n);
    }
}

/*
 * Robolectric tests of the splash-ad page. showAd on a host activity starts ObvavoSplashActivity
 * with the placement config in its intent. The page reports analytics events through the "UMeng"
 * log tag and finishes with the R.id.show_splash_result code and the placement id as its result.
 * Time advances through a paused Choreographer and AdKit.idleFor, and events are read back from
 * ShadowLog. Shared state (the show flag, the show filter, the last-show time and the cached ad
 * controls) is reached through companion accessors, so a test puts back what it changes.
 */
package com.obvavo.ads.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvavo.ads.AdKit;
import com.obvavo.ads.R;
import com.obvavo.ads.core.conf.AdChannelGameDTO;
import com.obvavo.ads.core.conf.AdControlDTO;
import com.obvavo.ads.manager.ObvavoAdConfSyncManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(com.obvavo.testing.ConsentGrantedTestRunner.class)
public class ObvavoSplashActivityTest {

    /**
     * Plain activity used as the caller of showAd; the intent it starts is read back with
     * getNextStartedActivity.
     */
    private Activity host;

    @Before
    public void setUp() {
        // frames follow the clock, so the countdown (V1: the 5 s timeout + 2 s fade-in) runs
        // only when the test idles for it
        ShadowChoreographer.setPaused(true);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Empties the host's queue of started intents, so the first getNextStartedActivity in a
        // test returns the one that showAd started.
        while (shadowOf(host).getNextStartedActivity() != null) {
        }
    }

    private static AdChannelGameDTO splash(String id) {
        // Builds the config from JSON, as it arrives from the network: adType 1, adStyle 1 and the
        // given id. The error case passes an empty id here.
        return new Gson().fromJson("{\"id\":\"" + id + "\",\"adType\":1,\"adStyle\":1}", AdChannelGameDTO.class);
    }

    private ObvavoSplashActivity open(Intent intent) {
        // setup() runs create, start and resume. The 100 ms idle then lets the page's first posted
        // work and frames run before anything is asserted.
        ObvavoSplashActivity page = Robolectric.buildActivity(ObvavoSplashActivity.class, intent).setup().get();
        AdKit.idleFor(100);
        return page;
    }

    private static List<String> events() {
        return ShadowLog.getLogsForTag("UMeng").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    /**
     * A null placementId checks that the result intent carries no placement id at all.
     */
    private static void assertResult(ObvavoSplashActivity page, String placementId) {
        assertTrue(page.isFinishing());
        assertEquals(R.id.show_splash_result, shadowOf(page).getResultCode());
        assertEquals(placementId, shadowOf(page).getResultIntent().getStringExtra("ad_placement_id"));
    }

    @Test
    public void showAdOpensPageThatShowsSplashUntilDismissed() {
        // A last-show time of 0 puts the previous display far in the past, so the interval check
        // in showAd lets this call through.
        ObvavoAdConfSyncManager.Companion.setLastCallShowSplashAdTime(0);
        ObvavoSplashActivity.Companion.showAd(host, splash("splash_v1"));
        ObvavoSplashActivity page = open(shadowOf(host).getNextStartedActivity());

        assertTrue(events().contains("onEvent s_Splash"));
        assertTrue(ObvavoSplashActivity.Companion.isShowFlag().get());
        // showAd stamps the current time as the last call, so the stamp must lie within a second
        // of now.
        assertTrue(System.currentTimeMillis() - ObvavoAdConfSyncManager.Companion.getLastCallShowSplashAdTime() < 1000);
        page.findViewById(R.id.native_splash_cta).performClick();
        assertTrue(events().contains("onEvent c_Splash"));
        // A CTA click logs c_Splash and sets the filter status, but the page stays open.
        assertTrue(ObvavoSplashActivity.Companion.getShowSplashFilter().getStatus());
        assertFalse(page.isFinishing());

        // 7500 ms covers the 5 s timeout plus the 2 s fade-in named in setUp, with 500 ms to
        // spare. By then the dismiss event is logged, the show flag is cleared and the page has
        // returned its result.
        AdKit.idleFor(7500);
        assertTrue(events().contains("onEvent dm_splash"));
        assertFalse(ObvavoSplashActivity.Companion.isShowFlag().get());
        assertResult(page, "splash_v1");
    }

    @Test
    public void showAdWaitsTheConfiguredIntervalAfterTheLastDisplay() {
        // With showSplashIntervalTime at 30000 ms, a display 10 s ago (10000 < 30000) blocks the
        // start, while one 31 s ago (31000 > 30000) lets it through.
        List<AdControlDTO> controls = new Gson().fromJson("[{\"code\":\"showSplashIntervalTime\",\"value\":\"30000\"}]",
                new TypeToken<List<AdControlDTO>>() {}.getType());
        ObvavoAdConfSyncManager.Companion.getS_INSTANCE().updateCacheAdControls(controls);
        try {
            ObvavoAdConfSyncManager.Companion.setLastCallShowSplashAdTime(System.currentTimeMillis() - 10000);
            ObvavoSplashActivity.Companion.showAd(host, splash("splash_v1"));
            assertNull(shadowOf(host).getNextStartedActivity());

            ObvavoAdConfSyncManager.Companion.setLastCallShowSplashAdTime(System.currentTimeMillis() - 31000);
            ObvavoSplashActivity.Companion.showAd(host, splash("splash_v1"));
            Intent started = shadowOf(host).getNextStartedActivity();
            assertEquals(ObvavoSplashActivity.class.getName(), started.getComponent().getClassName());
            assertEquals("splash_v1", ((AdChannelGameDTO) started.getSerializableExtra(ObvavoSplashActivity.KEY_TARGET_SPLASH_CONF)).getId());
        } finally {
            // an empty list puts the assets config back
            ObvavoAdConfSyncManager.Companion.getS_INSTANCE().updateCacheAdControls(Collections.emptyList());
        }
    }

    @Test
    public void pageClosesWithoutConfigOnErrorAndOnTimeout() {
        Intent intent = new Intent(host, ObvavoSplashActivity.class);
        // An intent without KEY_TARGET_SPLASH_CONF makes the page finish at once with a null
        // placement id.
        assertResult(open(new Intent(intent)), null);

        // the stand-in platform reports an error for an empty placement id
        ObvavoSplashActivity.Companion.isShowFlag().set(true);
        // The flag is set beforehand so that the error path is seen to clear it again.
        assertResult(open(new Intent(intent).putExtra(ObvavoSplashActivity.KEY_TARGET_SPLASH_CONF, splash(""))), "");
        assertFalse(ObvavoSplashActivity.Companion.isShowFlag().get());

        // a countdown slowed 100 times never dismisses in time: the page closes after 10 s
        ValueAnimator.setDurationScale(100f);
        try {
            // With durations scaled 100 times, the countdown cannot end in time, so only the
            // page's own 10 s limit closes it. After 100 + 9800 ms the page is still open; 200 ms
            // later (10100 ms) it has finished.
            ObvavoSplashActivity page = open(new Intent(intent).putExtra(ObvavoSplashActivity.KEY_TARGET_SPLASH_CONF, splash("splash_v1")));
            AdKit.idleFor(9800);
            assertFalse(page.isFinishing());
            AdKit.idleFor(200);
            assertResult(page, "splash_v1");
        } finally {
            // The duration scale is global to the process, so it is put back even when an
            // assertion fails.
            ValueAnimator.setDurationScale(1f);
        }
    }
}

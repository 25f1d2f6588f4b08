/*
 * Tests IntersAdFactory, the shared interstitial factory. install puts a list of placement configs
 * in and waits for the IO install to finish. loadAndShowIntersAd loads and shows the ad, and its
 * PubIntersAdListener calls are recorded in order in calls. _preloadIntersAd fills a per-activity
 * cache, which the tests read through reflection. RewardAdFactoryTest uses the static helpers here
 * too. The factory is a singleton, so setUp clears its last-show time and loading flag, and
 * tearDown puts the asset control config back.
 */
package com.obvavo.ads.factory3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvavo.ads.AdType;
import com.obvavo.ads.InterstitialAd;
import com.obvavo.ads.api.InterstitialAdApi;
import com.obvavo.ads.core.AdLoader;
import com.obvavo.ads.core.AdLoaderFactory;
import com.obvavo.ads.core.conf.AdChannelGameDTO;
import com.obvavo.ads.core.conf.AdControlDTO;
import com.obvavo.ads.factory3.IntersAdFactory.Companion.PubIntersAdListener;
import com.obvavo.ads.fail.FailAdLoader;
import com.obvavo.ads.fail.FailIntersAdApiImpl;
import com.obvavo.ads.manager.ObvavoAdConfSyncManager;
import com.obvavo.core.tool.MapWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

@RunWith(com.obvavo.testing.ConsentGrantedTestRunner.class)
public class IntersAdFactoryTest {

    /**
     * The singleton keeps its state across tests, which is why setUp resets the timestamp and flag
     * below.
     */
    private final IntersAdFactory factory = IntersAdFactory.Companion.getS_INSTANCE();
    private final StringBuilder calls = new StringBuilder();
    private final PubIntersAdListener listener = new PubIntersAdListener() {
        @Override
        public void onFailed() {
            calls.append("failed;");
        }

        @Override
        public void onClosed() {
            calls.append("closed;");
        }
    };
    private ActivityController<Activity> controller;
    private Activity activity;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        // A last show at 0 keeps the show-interval gate open. A loading flag left set by an
        // earlier test would make the first call fail at once.
        factory.getLastShowTimeStamp().set(0);
        factory.isLoadingFlag().set(false);
    }

    @After
    public void tearDown() {
        // an empty list puts the assets config back
        ObvavoAdConfSyncManager.Companion.getS_INSTANCE().updateCacheAdControls(Collections.emptyList());
    }

    static AdChannelGameDTO conf(String id, int adType, int adStyle, int weight) {
        // Builds a config from JSON with the given id, type, style and weight, plus adConsume 1.
        // In these tests an empty id is the placement whose load fails.
        return new Gson().fromJson("{\"id\":\"" + id + "\",\"adType\":" + adType + ",\"adStyle\":" + adStyle
                + ",\"adConsume\":1,\"weight\":" + weight + "}", AdChannelGameDTO.class);
    }

    static void controls(String json) {
        List<AdControlDTO> list = new Gson().fromJson(json, new TypeToken<List<AdControlDTO>>() {}.getType());
        ObvavoAdConfSyncManager.Companion.getS_INSTANCE().updateCacheAdControls(list);
    }

    /** Idles the main looper until the condition holds (IO coroutines run meanwhile), at most 5 s. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 500 rounds of 10 ms real sleep plus 10 ms of looper time. The real time lets
        // IO threads progress, and the looper time runs what they post back to the main thread.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // Fails if the condition still does not hold after the 500 rounds.
        assertTrue(condition.getAsBoolean());
    }

    /** initFactory installs on Dispatchers.IO: waits until the new list is the installed one. */
    static void install(BaseAdFactory<?> factory, AdChannelGameDTO... confs) throws InterruptedException {
        List<AdChannelGameDTO> list = Arrays.asList(confs);
        // a factory made just now is still installing the cached configs
        await(() -> factory.getTargetAdConfSWA() != null);
        factory.initFactory(list);
        // The first entry must wrap the very same DTO object, so a new list of the same size is
        // told apart from the old one. For an empty list, a size of 0 is enough.
        await(() -> factory.getTargetAdConfSWA() != null && factory.getTargetAdConfSWA().size() == list.size()
                && (list.isEmpty() || factory.getTargetAdConfSWA().getAll().get(0).getData() == list.get(0)));
    }

    /** Runs the block on another ad platform, then puts the app's one back. */
    static void withLoader(AdLoader loader, Runnable block) {
        // Swaps the loader held in AdLoaderFactory's static mAdLoaderRef, so any factory asking
        // for a loader gets the given one.
        AtomicReference<AdLoader> ref = ReflectionHelpers.getStaticField(AdLoaderFactory.class, "mAdLoaderRef");
        AdLoader appLoader = ref.getAndSet(loader);
        try {
            block.run();
        } finally {
            // The app's loader is restored even when the block throws.
            ref.set(appLoader);
        }
    }

    @Test
    public void aLoadThatNeverAnswersFailsAfterFiveSeconds() throws Exception {
        install(factory, conf("inters_video", 3, 0, 1));
        withLoader(new FailAdLoader() {
            @Override
            public InterstitialAdApi createInterstitialAdApi(Activity activity, MapWrapper params, InterstitialAd ad) {
                // loadAd does nothing, so the platform reports neither a load nor a failure.
                return new FailIntersAdApiImpl(activity, params, ad) {
                    @Override
                    public void loadAd() {
                    }
                };
            }
        }, () -> {
            factory.loadAndShowIntersAd(activity, null, listener);
            // After 4.9 s there is no callback; by 5.1 s the factory's own timeout has called
            // onFailed once.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
            assertEquals("", calls.toString());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertEquals("failed;", calls.toString());
        });
    }

    static void clickClose() {
        // Presses the view whose text is "Close" in the newest dialog, which is how the shown ad
        // is closed in these tests.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Close").performClick();
    }

    private static View find(View view, String text) {
        // Depth-first search of the view tree. contentEquals compares the CharSequence whatever
        // its class. If nothing matches the result is null, and performClick in clickClose would
        // then throw a NullPointerException.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private List<InterstitialAd> cache() {
        return cache(factory, "cacheReadyIntersMap", activity);
    }

    /** The factory's cached ads for the activity, read from its map field. */
    @SuppressWarnings("unchecked")
    static <A> List<A> cache(BaseAdFactory<?> factory, String mapField, Activity activity) {
        try {
            Field field = factory.getClass().getDeclaredField(mapField);
            field.setAccessible(true);
            // A missing entry for the activity reads as an empty list. Reflection errors turn into
            // assertion failures.
            List<A> list = ((Map<Activity, List<A>>) field.get(factory)).get(activity);
            return list == null ? Collections.emptyList() : list;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void showsPreloadedAdAndPreloadsAgainAfterClose() throws Exception {
        install(factory, conf("inters_video", 3, 0, 1));
        // conf -> true lets every installed config be preloaded.
        factory._preloadIntersAd(activity, conf -> true);
        await(() -> cache().size() == 1);
        InterstitialAd preloaded = cache().get(0);

        factory.loadAndShowIntersAd(activity, null, listener);
        shadowOf(Looper.getMainLooper()).idle();
        // The call uses the preloaded ad instead of loading a new one, and nothing reaches the
        // listener while the ad shows.
        assertSame(preloaded, factory.getCurrentWorkAdMap().get(activity));
        assertTrue(factory.intersAdIsShow(activity));
        assertEquals("", calls.toString());

        clickClose();
        assertEquals("closed;", calls.toString());
        assertFalse(factory.intersAdIsShow(activity));
        // Closing reports closed, ends the show, clears the current ad and starts a new preload,
        // which caches a different ad object.
        await(() -> cache().size() == 1 && cache().get(0) != preloaded);
        assertNull(factory.getCurrentWorkAdMap().get(activity));
        // the activity's cache goes with it
        controller.destroy();
        assertEquals(0, cache().size());
    }

    @Test
    public void triesPlacementsInTurnAndSkipsOtherTypes() throws Exception {
        // the heavier native config comes up again before the plain ones are all tried
        install(factory, conf("inters_v10", 9, 10, 3), conf("", 3, 0, 1), conf("inters_video", 3, 0, 1));
        factory.loadAndShowIntersAd(activity, AdType.INTERSTITIAL_AD, listener);
        // a second call while the first is loading fails at once
        factory.loadAndShowIntersAd(activity, AdType.INTERSTITIAL_AD, listener);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the second call fails. The first call goes past the failing empty-id config and
        // shows inters_video, not the adType 9 config.
        assertEquals("inters_video", factory.getCurrentWorkAdMap().get(activity).getPlacementId());
        assertTrue(factory.intersAdIsShow(activity));
        assertEquals("failed;", calls.toString());
        clickClose();
    }

    @Test
    public void gatesAndLoadFailuresCallOnFailed() throws Exception {
        install(factory, conf("inters_video", 3, 0, 1));
        assertTrue(factory.intersAdIsReady(activity, null));
        // A show stamped just now closes the interval gate: the factory is not ready, and a load
        // fails through onFailed.
        factory.getLastShowTimeStamp().set(System.currentTimeMillis());
        assertFalse(factory.intersAdIsReady(activity, null));
        factory.loadAndShowIntersAd(activity, null, listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("failed;", calls.toString());

        factory.getLastShowTimeStamp().set(0);
        // Asking the interstitial factory for REWARD_VIDEO_AD is not ready and fails.
        assertFalse(factory.intersAdIsReady(activity, AdType.REWARD_VIDEO_AD));
        factory.loadAndShowIntersAd(activity, AdType.REWARD_VIDEO_AD, listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("failed;failed;", calls.toString());

        // When every config fails to load, onFailed is called once and no ad stays current. The
        // factory still counts as ready, since configs are installed.
        install(factory, conf("", 3, 0, 1), conf("", 9, 1, 1));
        factory.loadAndShowIntersAd(activity, null, listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("failed;failed;failed;", calls.toString());
        assertNull(factory.getCurrentWorkAdMap().get(activity));
        assertTrue(factory.intersAdIsReady(activity, null));

        // With an empty config list the factory is not ready, and a call fails.
        install(factory);
        assertFalse(factory.intersAdIsReady(activity, null));
        factory.loadAndShowIntersAd(activity, null, listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("failed;failed;failed;failed;", calls.toString());
    }

    @Test
    public void preloadHonoursSwitchAndSkipsCachedAndCurrentPlacements() throws Exception {
        install(factory, conf("inters_video", 3, 0, 1), conf("inters_current", 3, 0, 1));
        // intersPLS "1" turns preloading off: after 20 rounds of real and looper time the cache is
        // still empty. "0" below turns it back on.
        controls("[{\"code\":\"intersPLS\",\"value\":\"1\"}]");
        factory._preloadIntersAd(activity, conf -> true);
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, cache().size());

        controls("[{\"code\":\"intersPLS\",\"value\":\"0\"}]");
        InterstitialAd current = new InterstitialAd(activity, factory.createTargetAdParams(conf("inters_current", 3, 0, 1)));
        // A placement that is current for the activity is skipped by the preload, which caches
        // inters_video instead.
        factory.getCurrentWorkAdMap().put(activity, current);
        factory._preloadIntersAd(activity, conf -> true);
        await(() -> cache().size() == 1);
        InterstitialAd cached = cache().get(0);
        assertEquals("inters_video", cached.getPlacementId());

        // With the current slot cleared, the next preload keeps the cached ad first and appends
        // only inters_current, skipping the placement already cached.
        factory.getCurrentWorkAdMap().put(activity, null);
        factory._preloadIntersAd(activity, conf -> true);
        await(() -> cache().size() == 2);
        assertSame(cached, cache().get(0));
        assertEquals("inters_current", cache().get(1).getPlacementId());
    }
}

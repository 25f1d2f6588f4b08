/*
 * Tests RewardAdFactory, the shared rewarded-video factory, using the helpers from
 * IntersAdFactoryTest. The listener records onFailed and onReward calls in order. startPlay stores
 * a play count in ObvavoPreferences and calls loadAndShowRewardAd twice, so the second call's
 * immediate failure starts each call log. Analytics events are read back from the "UMeng" log tag,
 * and the per-activity cache from the cacheReadyRewardMap field.
 */
package com.obvavo.ads.factory3;

import static com.obvavo.ads.factory3.IntersAdFactoryTest.await;
import static com.obvavo.ads.factory3.IntersAdFactoryTest.clickClose;
import static com.obvavo.ads.factory3.IntersAdFactoryTest.conf;
import static com.obvavo.ads.factory3.IntersAdFactoryTest.controls;
import static com.obvavo.ads.factory3.IntersAdFactoryTest.install;
import static com.obvavo.ads.factory3.IntersAdFactoryTest.withLoader;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.obvavo.ads.RewardVideoAd;
import com.obvavo.ads.api.RewardVideoAdApi;
import com.obvavo.ads.core.AdError;
import com.obvavo.ads.fail.FailAdLoader;
import com.obvavo.ads.fail.FailRewardAdApiImpl;
import com.obvavo.ads.factory3.RewardAdFactory.Companion.PubRewardVideoListener;
import com.obvavo.ads.manager.ObvavoAdConfSyncManager;
import com.obvavo.core.component.BaseActivity;
import com.obvavo.core.tool.MapWrapper;
import com.obvavo.core.tool.ObvavoPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

@RunWith(com.obvavo.testing.ConsentGrantedTestRunner.class)
public class RewardAdFactoryTest {

    /** A BaseActivity, so that the lifecycle task runs the preload once the activity is visible. */
    public static class GameActivity extends BaseActivity {
    }

    private final RewardAdFactory factory = RewardAdFactory.Companion.getS_INSTANCE();
    private final StringBuilder calls = new StringBuilder();
    private final PubRewardVideoListener listener = new PubRewardVideoListener() {
        @Override
        public void onFailed() {
            calls.append("failed;");
        }

        @Override
        public void onReward(boolean isReward) {
            calls.append("reward:").append(isReward).append(';');
        }
    };
    private ActivityController<GameActivity> controller;
    private Activity activity;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        // Same singleton reset as in IntersAdFactoryTest: an open interval gate and no load in
        // progress.
        factory.getLastShowTimeStamp().set(0);
        factory.isLoadingFlag().set(false);
    }

    @After
    public void tearDown() {
        ObvavoAdConfSyncManager.Companion.getS_INSTANCE().updateCacheAdControls(Collections.emptyList());
    }

    private List<RewardVideoAd> cache() {
        return IntersAdFactoryTest.cache(factory, "cacheReadyRewardMap", activity);
    }

    private static boolean reported(String event) {
        return ShadowLog.getLogsForTag("UMeng").stream().anyMatch(log -> log.msg.equals("onEvent " + event));
    }

    private void startPlay(int playsBefore) {
        // The stored total decides which play event is logged and is increased by one per play.
        ObvavoPreferences.getInstance().putAndCommit("play_video_total", playsBefore);
        factory.loadAndShowRewardAd(activity, listener);
        // a second call while the first is loading fails at once
        factory.loadAndShowRewardAd(activity, listener);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rewardsAfterPlayThenPreloadsAgain() throws Exception {
        // The empty-id config fails and reward_video is shown. With 100 plays before, the event is
        // v_Video_100+ and the total becomes 101.
        install(factory, conf("", 5, 0, 1), conf("reward_video", 5, 0, 1));
        startPlay(100);
        assertEquals("reward_video", factory.getCurrentWorkAdMap().get(activity).getPlacementId());
        await(() -> reported("v_Video_100+"));
        assertEquals(101, ObvavoPreferences.getInstance().find("play_video_total", 0));

        // After 3 s of play the reward arrives as reward:true. Closing afterwards adds nothing, so
        // the reward is reported once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals("failed;reward:true;", calls.toString());
        clickClose();
        assertEquals("failed;reward:true;", calls.toString());
        // After close the current slot clears and a preload caches reward_video again.
        await(() -> cache().size() == 1 && factory.getCurrentWorkAdMap().get(activity) == null);
        assertEquals("reward_video", cache().get(0).getPlacementId());
    }

    @Test
    public void closeWithoutRewardAndGates() throws Exception {
        install(factory, conf("reward_video", 5, 0, 1));
        assertTrue(factory.rewardAdIsReady(activity));
        startPlay(99);
        // With 99 plays before, the event is v_Video_100, while 100 plays gave v_Video_100+ in the
        // test above.
        await(() -> reported("v_Video_100"));
        // Closing before the reward time reports reward:false.
        clickClose();
        assertEquals("failed;reward:false;", calls.toString());

        // A call right after a show fails at once because the interval gate is closed, which also
        // makes rewardAdIsReady false.
        factory.loadAndShowRewardAd(activity, listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("failed;reward:false;failed;", calls.toString());
        assertFalse(factory.rewardAdIsReady(activity));

        factory.getLastShowTimeStamp().set(0);
        // With the gate reset, a list whose only config fails gives onFailed and leaves no current
        // ad.
        install(factory, conf("", 5, 0, 1));
        factory.loadAndShowRewardAd(activity, listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("failed;reward:false;failed;failed;", calls.toString());
        assertNull(factory.getCurrentWorkAdMap().get(activity));

        // With an empty config list the factory is not ready, and a call fails.
        install(factory);
        assertFalse(factory.rewardAdIsReady(activity));
        factory.loadAndShowRewardAd(activity, listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("failed;reward:false;failed;failed;failed;", calls.toString());
    }

    @Test
    public void playFailureGivesNoReward() throws Exception {
        install(factory, conf("reward_video", 5, 0, 1));
        withLoader(new FailAdLoader() {
            @Override
            public RewardVideoAdApi createRewardVideoAdApi(Activity activity, MapWrapper params, RewardVideoAd ad) {
                return new FailRewardAdApiImpl(activity, params, ad) {
                    @Override
                    public void loadAd() {
                        // The load succeeds at once and the show reports a play failure. That
                        // reaches the listener as reward:false, with no onFailed.
                        mObvavoLoadAdConf.getRewardAdListenerSafety().ifPresent(l -> l.onAdLoaded(ad));
                    }

                    @Override
                    public void showAd() {
                        mObvavoLoadAdConf.getRewardAdListenerSafety().ifPresent(l -> l.onRewardVideoPlayFailed(ad, AdError.UNKNOWN_ERROR));
                    }
                };
            }
        }, () -> {
            factory.loadAndShowRewardAd(activity, listener);
            shadowOf(Looper.getMainLooper()).idle();
        });
        assertEquals("reward:false;", calls.toString());
    }

    @Test
    public void preloadHonoursSwitch() throws Exception {
        install(factory, conf("reward_video", 5, 0, 1));
        controls("[{\"code\":\"rewardPLS\",\"value\":\"1\"}]");
        // rewardPLS "1" turns preloading off and "0" turns it on, as intersPLS does for
        // interstitials.
        factory._preloadRewardAd(activity, conf -> true);
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, cache().size());

        controls("[{\"code\":\"rewardPLS\",\"value\":\"0\"}]");
        factory._preloadRewardAd(activity, conf -> true);
        await(() -> cache().size() == 1);

        // a cached ad that is no longer ready leaves the cache, so the preload after the show fills its slot
        cache().get(0).destroyAd();
        factory.loadAndShowRewardAd(activity, listener);
        shadowOf(Looper.getMainLooper()).idle();
        clickClose();
        await(() -> cache().size() == 1 && cache().get(0).isReady());
        // the activity's cache goes with it
        controller.destroy();
        // Destroying the activity drops its cache entry, so the read falls back to an empty list.
        assertEquals(0, cache().size());
    }
}

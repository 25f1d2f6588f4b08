/*
 * Loads a reward video ad, shows it, and idles 3 s in frame steps. The listener must record play
 * start, play end and reward in that order. Clicking the view labelled "Close" in the ad's dialog
 * must then report onRewardVideoClose and leave the ad neither showing nor ready.
 */
package com.obvavo.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.obvavo.ads.listen.RewardVideoAdListener;
import com.obvavo.testing.ConsentGrantedTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(ConsentGrantedTestRunner.class)
public class RewardVideoAdTest {

    @Test
    public void rewardVideoPlaysRewardsAndCloses() {
        List<String> events = new ArrayList<>();
        RewardVideoAd ad = new RewardVideoAd(AdKit.activity(), AdKit.params("reward_video", AdType.REWARD_VIDEO_AD, null, 1));
        ad.buildLoadAdConf().setAdListener(AdKit.listener(RewardVideoAdListener.class, events)).build();
        ad.loadAd();
        AdKit.idleFor(100);
        assertTrue(ad.isReady());
        ad.showAd();
        assertTrue(ad.isShow());
        AdKit.idleFor(3000);
        assertEquals(Arrays.asList("onAdLoaded", "onRewardVideoPlayStart", "onRewardVideoPlayEnd", "onReward"), events);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> close = new ArrayList<>();
        // The close control is found by its text in the dialog's decor view, and the first match
        // is clicked.
        dialog.getWindow().getDecorView().findViewsWithText(close, "Close", View.FIND_VIEWS_WITH_TEXT);
        close.get(0).performClick();
        assertEquals("onRewardVideoClose", events.get(events.size() - 1));
        assertFalse(ad.isShow());
        assertFalse(ad.isReady());
    }
}

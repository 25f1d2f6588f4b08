/*
 * Drives splash ads through the layer they put on top of the content frame, using a 5000 ms
 * timeout in the params. The tests follow the skip button's countdown text and check the CTA's
 * placement above the app bar. They also check dismissal at zero, dismissal by a close click, a
 * second fill while the first ad is counting down, and the error path for an empty placement id.
 */
package com.obvavo.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvavo.ads.listen.SplashAdListener;
import com.obvavo.testing.ConsentGrantedTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(ConsentGrantedTestRunner.class)
public class SplashAdTest {

    private static SplashAd splash(Activity activity, String placementId, List<String> events) {
        // ad_time_out_key sets the 5000 ms timeout that the countdown starts from.
        SplashAd ad = new SplashAd(activity, AdKit.params(placementId, AdType.SPLASH_AD, AdStyle.V1, 1).put("ad_time_out_key", 5000));
        ad.buildLoadAdConf().setAdListener(AdKit.listener(SplashAdListener.class, events)).build();
        return ad;
    }

    @Test
    public void splashCountsDownAndDismissesAtZero() {
        Activity activity = AdKit.activity();
        FrameLayout content = activity.findViewById(android.R.id.content);
        List<String> events = new ArrayList<>();
        SplashAd ad = splash(activity, "splash_v1", events);
        // The layer is read before loadAd, since constructing the ad has already made it the
        // content frame's last child.
        FrameLayout layer = (FrameLayout) content.getChildAt(content.getChildCount() - 1);
        ad.loadAd();
        AdKit.idleFor(100);
        assertEquals(Arrays.asList("onAdLoaded", "onDisplayed"), events);
        assertEquals(View.VISIBLE, layer.getVisibility());
        TextView skip = layer.findViewById(R.id.native_splash_close);
        // V1 adds its 2 s fade-in to the 5 s timeout
        assertEquals(activity.getString(R.string.jump, 7), skip.getText().toString());
        AdKit.idleFor(2000);
        assertEquals(activity.getString(R.string.jump, 5), skip.getText().toString());
        // the CTA shows whole, above the app bar at the bottom
        View cta = layer.findViewById(R.id.native_splash_cta), bar = (View) layer.findViewById(R.id.native_splash_app_icon).getParent();
        int[] ctaAt = new int[2], barAt = new int[2];
        cta.getLocationInWindow(ctaAt);
        bar.getLocationInWindow(barAt);
        assertTrue(ctaAt[1] + cta.getHeight() <= barAt[1]);
        AdKit.idleFor(5500);
        assertEquals(Arrays.asList("onAdLoaded", "onDisplayed", "onDismissed"), events);
        assertEquals(View.GONE, layer.getVisibility());
        assertEquals(0, layer.getChildCount());
    }

    @Test
    public void closeDismissesOnceAndAnErrorShowsNothing() {
        Activity activity = AdKit.activity();
        List<String> events = new ArrayList<>();
        SplashAd ad = splash(activity, "splash_v1", events);
        ad.loadAd();
        AdKit.idleFor(1000);
        FrameLayout content = activity.findViewById(android.R.id.content);
        View layer = content.getChildAt(content.getChildCount() - 1);
        // The close click hides the layer at once. Idling 8000 ms afterwards adds no second
        // onDismissed.
        layer.findViewById(R.id.native_splash_close).performClick();
        assertEquals(View.GONE, layer.getVisibility());
        AdKit.idleFor(8000);
        assertEquals(Arrays.asList("onAdLoaded", "onDisplayed", "onDismissed"), events);

        // an ad filled while the first one counts down runs its own full time
        events.clear();
        // The second fill comes 1000 ms after the first, whose 7 s would end at 7000 ms. At 7500
        // ms the layer is still visible, and by 8500 ms it is dismissed, with only one
        // onDismissed.
        ad.loadAd();
        AdKit.idleFor(1000);
        ad.loadAd();
        AdKit.idleFor(6500);
        assertEquals(View.VISIBLE, layer.getVisibility());
        AdKit.idleFor(1000);
        assertEquals(Arrays.asList("onAdLoaded", "onDisplayed", "onAdLoaded", "onDisplayed", "onDismissed"), events);

        events.clear();
        // An empty placement id records onError:-1 and leaves the newest layer GONE.
        splash(activity, "", events).loadAd();
        AdKit.idleFor(100);
        assertEquals(Arrays.asList("onError:-1"), events);
        assertEquals(View.GONE, content.getChildAt(content.getChildCount() - 1).getVisibility());
    }
}

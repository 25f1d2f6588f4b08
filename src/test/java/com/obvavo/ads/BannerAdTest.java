/*
 * Tests native banner ads end to end. Each test gets a game activity from AdKit, attaches a
 * BannerAd to the activity's content frame, loads it with a listener that records callback names,
 * and idles the main looper 100 ms so the load callback arrives. Assertions then read the recorded
 * names, the banner's single child container, that container's height as a share of display
 * height, its texts and images, and which views carry click listeners. The events list belongs to
 * the test instance and loadedBanner clears it, so each banner's assertions see only its own
 * callbacks.
 */
package com.obvavo.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvavo.ads.listen.BannerAdListener;
import com.obvavo.testing.ConsentGrantedTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(ConsentGrantedTestRunner.class)
public class BannerAdTest {

    private final List<String> events = new ArrayList<>();

    /**
     * The banner joins the content frame and gets its listener through the builder's build()
     * before loadAd, so onAdLoaded is recorded. The placement id is "banner_" plus the style name,
     * e.g. banner_V30, and it comes back in the expected title and description texts.
     */
    private BannerAd loadedBanner(Activity activity, AdStyle style, int clickStrategy) {
        events.clear();
        BannerAd banner = new BannerAd(activity, AdKit.params("banner_" + style, AdType.NATIVE_BANNER_AD, style, clickStrategy));
        activity.<FrameLayout>findViewById(android.R.id.content).addView(banner);
        banner.buildLoadAdConf().setAdListener(AdKit.listener(BannerAdListener.class, events)).build();
        banner.loadAd();
        AdKit.idle(100);
        return banner;
    }

    /**
     * The cast truncates toward zero, e.g. a display height of 800 times 0.12 gives 96.
     */
    private static int shareOfDisplayHeight(Activity activity, float share) {
        return (int) (activity.getWindowManager().getDefaultDisplay().getHeight() * share);
    }

    @Test
    public void eachStyleLoadsFillsItselfAndClosesOneSecondAfterAClick() throws Exception {
        // A fresh activity for each style keeps banners from earlier styles out of the content
        // frame.
        for (AdStyle style : new AdStyle[]{AdStyle.V1, AdStyle.V30, AdStyle.V31}) {
            Activity activity = AdKit.activity();
            BannerAd banner = loadedBanner(activity, style, 1);
            assertEquals("[onAdLoaded]", events.toString());
            assertEquals(1, banner.getChildCount());
            assertEquals(shareOfDisplayHeight(activity, 0.12f), banner.getChildAt(0).getLayoutParams().height);
            assertEquals("Ad banner_" + style, banner.<TextView>findViewById(R.id.native_banner_title).getText().toString());
            assertEquals("Stand-in ad for placement banner_" + style, banner.<TextView>findViewById(R.id.native_banner_desc).getText().toString());
            TextView cta = banner.findViewById(R.id.native_banner_cta);
            assertEquals("Open", cta.getText().toString());
            assertTrue(style.name(), AdKit.showsImage(banner.findViewById(R.id.native_banner_icon)));
            assertTrue(style.name(), AdKit.showsImage(banner.findViewById(R.id.native_banner_bg)));
            // The gif view is checked only for V1.
            if (style == AdStyle.V1) {
                assertTrue(AdKit.showsImage(banner.findViewById(R.id.native_banner_gif)));
            }
            // A click closes the banner one second later. At 990 ms only onAdClicked has been
            // added and the container is still there; 30 ms later (1020 ms in all) onAdClose has
            // fired and the container is gone.
            cta.performClick();
            AdKit.idle(990);
            assertEquals("[onAdLoaded, onAdClicked]", events.toString());
            assertEquals(1, banner.getChildCount());
            AdKit.idle(30);
            assertEquals("[onAdLoaded, onAdClicked, onAdClose]", events.toString());
            assertEquals(0, banner.getChildCount());
        }
    }

    @Test
    public void clickStrategiesPickTheClickableViews() {
        Activity activity = AdKit.activity();
        // strategy: [cta, icon, whole container]
        boolean[][] clickable = {{true, false, true}, {true, true, false}, {true, false, false}};
        // The strategy number goes into the params as the ClickStrategy, and row strategy - 1 of
        // clickable gives the expected listeners. For example, strategy 2 expects the CTA and the
        // icon to be clickable but not the whole container. All three banners share one activity.
        for (int strategy = 1; strategy <= 3; strategy++) {
            BannerAd banner = loadedBanner(activity, AdStyle.V30, strategy);
            boolean[] expected = clickable[strategy - 1];
            assertEquals(expected[0], banner.findViewById(R.id.native_banner_cta).hasOnClickListeners());
            assertEquals(expected[1], banner.findViewById(R.id.native_banner_icon).hasOnClickListeners());
            assertEquals(expected[2], banner.getChildAt(0).hasOnClickListeners());
        }
    }

    /**
     * Under the landscape qualifier the container takes 18% of display height rather than 12%.
     * closeAd reports onAdClose, removes the container and clears the ready state without any
     * idling in between.
     */
    @Test
    @Config(qualifiers = "land")
    public void inLandscapeItTakes18PercentAndCloseAdReleasesIt() {
        Activity activity = AdKit.activity();
        BannerAd banner = loadedBanner(activity, AdStyle.V31, 1);
        View container = banner.getChildAt(0);
        assertEquals(shareOfDisplayHeight(activity, 0.18f), container.getLayoutParams().height);
        assertTrue(banner.isReady());
        banner.closeAd();
        assertFalse(banner.isReady());
        assertEquals(0, banner.getChildCount());
        assertEquals("[onAdLoaded, onAdClose]", events.toString());
    }
}

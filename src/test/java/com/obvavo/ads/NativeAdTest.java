/*
 * Checks native ads placed directly in the activity's content frame. Each test loads a NativeAd
 * with a recording listener, shows it, and finds its container with shown(). It then checks the
 * container's layout params, texts and image, and tests closing. The mis-touch test swaps the
 * cached ad control settings and restores them in a finally block.
 */
package com.obvavo.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvavo.ads.core.conf.AdControlDTO;
import com.obvavo.ads.listen.NativeAdListener;
import com.obvavo.ads.manager.ObvavoAdConfSyncManager;
import com.obvavo.testing.ConsentGrantedTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

@RunWith(ConsentGrantedTestRunner.class)
public class NativeAdTest {

    private final List<String> events = new ArrayList<>();

    /**
     * Unlike the other tests' helpers, it sets the listener without calling build(). Each test
     * adds its own placement or mis-touch settings to buildLoadAdConf() before loading.
     */
    private NativeAd nativeAd(Activity activity, AdStyle style) {
        events.clear();
        NativeAd ad = new NativeAd(activity, AdKit.params("native_" + style, AdType.NATIVE_AD, style, 1));
        ad.buildLoadAdConf().setAdListener(AdKit.listener(NativeAdListener.class, events));
        return ad;
    }

    /**
     * Walks up from the title view to the ancestor whose parent is the content frame. The result
     * is null when no view has the native_title id.
     */
    private static View shown(Activity activity) {
        View view = activity.findViewById(R.id.native_title);
        while (view != null && view.getParent() != activity.findViewById(android.R.id.content)) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void eachStyleShowsAtTheBuildersPositionAndItsCloseClosesIt() throws Exception {
        for (AdStyle style : new AdStyle[]{AdStyle.V20, AdStyle.V21, AdStyle.V22, AdStyle.V40}) {
            Activity activity = AdKit.activity();
            NativeAd ad = nativeAd(activity, style);
            FrameLayout.LayoutParams given = new FrameLayout.LayoutParams(200, 100);
            // V22 gets explicit LayoutParams, which must come back as the same object. The other
            // styles get proportions of the display.
            if (style == AdStyle.V22) {
                ad.buildLoadAdConf().setLayoutParams(given);
            } else {
                ad.buildLoadAdConf().setWidthProportion(0.5f).setHeightProportion(0.25f).setMarginLeftProportion(0.1f).setMarginTopProportion(0.2f);
            }
            ad.loadAd();
            AdKit.idle(100);
            ad.showAd();
            View container = shown(activity);
            assertTrue(style + "", ad.isShow() && container != null);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
            if (style == AdStyle.V22) {
                assertSame(given, params);
            } else {
                // Worked example: for a 480×800 display, width 240, height 200, leftMargin 48 and
                // topMargin 160. V21 instead uses the width, 240, as its height.
                int width = activity.getWindowManager().getDefaultDisplay().getWidth();
                int height = activity.getWindowManager().getDefaultDisplay().getHeight();
                assertEquals((int) (width * 0.5f), params.width);
                // V21 is square
                assertEquals(style == AdStyle.V21 ? params.width : (int) (height * 0.25f), params.height);
                assertEquals((int) (width * 0.1f), params.leftMargin);
                assertEquals((int) (height * 0.2f), params.topMargin);
            }
            assertEquals("Ad native_" + style, container.<TextView>findViewById(R.id.native_title).getText().toString());
            assertEquals("Open", container.<TextView>findViewById(R.id.native_cta).getText().toString());
            assertTrue(style + "", AdKit.showsImage(container.findViewById(R.id.native_content)));
            // Closing is synchronous: the ad stops showing and the container is detached with no
            // idling.
            container.findViewById(R.id.native_close).performClick();
            assertFalse(ad.isShow());
            assertNull(container.getParent());
            assertEquals("[onAdLoaded, onAdClose]", events.toString());
        }
    }

    @Test
    public void withMisTouchTheWeightsDecideWhetherACloseTapClicksOrClosesAndDestroyRemovesIt() {
        // The cached ad controls are read first so the finally block can put them back for later
        // tests.
        ObvavoAdConfSyncManager conf = ObvavoAdConfSyncManager.Companion.getS_INSTANCE();
        List<AdControlDTO> saved = conf.readCacheAdControls();
        try {
            // Each pass stores a single control with code nativeExpressMT and the given weights.
            // With "0+100", all five close taps record onAdClicked and the ad stays up. With
            // "100+0", the first tap closes it and the loop stops, because the container has been
            // detached.
            for (String weights : new String[]{"0+100", "100+0"}) {
                conf.updateCacheAdControls(new Gson().fromJson("[{\"code\":\"nativeExpressMT\",\"value\":\"" + weights + "\"}]",
                        new TypeToken<List<AdControlDTO>>() {}.getType()));
                Activity activity = AdKit.activity();
                NativeAd ad = nativeAd(activity, AdStyle.V20);
                ad.buildLoadAdConf().dependingOnMisTouch(true);
                ad.loadAd();
                AdKit.idle(100);
                ad.showAd();
                View container = shown(activity);
                for (int tap = 0; tap < 5 && container.getParent() != null; tap++) {
                    container.findViewById(R.id.native_close).performClick();
                }
                if (weights.equals("0+100")) {
                    assertEquals("[onAdLoaded, onAdClicked, onAdClicked, onAdClicked, onAdClicked, onAdClicked]", events.toString());
                    assertTrue(ad.isShow());
                    // destroyAd clears both the show and the ready state and detaches the
                    // container.
                    ad.destroyAd();
                    assertFalse(ad.isShow() || ad.isReady());
                    assertNull(container.getParent());
                } else {
                    assertEquals("[onAdLoaded, onAdClose]", events.toString());
                    assertFalse(ad.isShow());
                }
            }
        } finally {
            conf.updateCacheAdControls(saved);
        }
    }
}

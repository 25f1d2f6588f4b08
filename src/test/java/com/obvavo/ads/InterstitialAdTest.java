/*
 * Checks interstitial ads shown in a Dialog. For each native style the test shows the ad before
 * loading, loads it, shows it, and finds the latest dialog through ShadowDialog. It checks the
 * dialog's root layout against the layouts STYLES allows for that style, along with its texts,
 * images and ribbon placement. It then dismisses the ad by CTA click and by close, and shows it
 * repeatedly to count distinct root views. The events list is shared per instance and cleared by
 * interstitial().
 */
package com.obvavo.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvavo.ads.listen.InterstitialAdListener;
import com.obvavo.testing.ConsentGrantedTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

@RunWith(ConsentGrantedTestRunner.class)
public class InterstitialAdTest {

    private final List<String> events = new ArrayList<>();

    /**
     * Clears the shared events and builds the listener in before any show or load, always with
     * click strategy 1.
     */
    private InterstitialAd interstitial(Activity activity, String id, AdType type, AdStyle style) {
        events.clear();
        InterstitialAd ad = new InterstitialAd(activity, AdKit.params(id, type, style, 1));
        ad.buildLoadAdConf().setAdListener(AdKit.listener(InterstitialAdListener.class, events)).build();
        return ad;
    }

    /** Each style with the layouts it may pick. */
    private static final Object[][] STYLES = {
            {AdStyle.V1, R.layout.native_inters_v1_left, R.layout.native_inters_v1_right},
            {AdStyle.V2, R.layout.native_inters_v2_left, R.layout.native_inters_v2_right},
            {AdStyle.V3, R.layout.native_inters_v3_left, R.layout.native_inters_v3_right},
            {AdStyle.V4, R.layout.native_inters_v4_left, R.layout.native_inters_v4_right},
            {AdStyle.MS, R.layout.native_inters_v1_left, R.layout.native_inters_v1_right, R.layout.native_inters_v2_left,
                    R.layout.native_inters_v2_right, R.layout.native_inters_v3_left, R.layout.native_inters_v3_right,
                    R.layout.native_inters_v4_left, R.layout.native_inters_v4_right},
            {AdStyle.V10, R.layout.native_inters_v10}, {AdStyle.V11, R.layout.native_inters_v11},
            {AdStyle.V12, R.layout.native_inters_v12}, {AdStyle.V13, R.layout.native_inters_v13},
            {AdStyle.V15, R.layout.native_inters_v15}, {AdStyle.V16, R.layout.native_inters_v16},
            {AdStyle.MS2, R.layout.native_inters_v10, R.layout.native_inters_v11, R.layout.native_inters_v12, R.layout.native_inters_v13},
    };

    @Test
    public void eachNativeStyleShowsInTheDialogAndClickOrCloseDismissesIt() throws Exception {
        // Each row gets a new activity, so the latest dialog belongs to the current style.
        for (Object[] row : STYLES) {
            AdStyle style = (AdStyle) row[0];
            String id = "inters_" + style;
            InterstitialAd ad = interstitial(AdKit.activity(), id, AdType.NATIVE_INTERS_AD, style);
            // Showing before loading records only error 500006.
            ad.showAd();
            assertEquals("[onError:500006]", events.toString());
            ad.loadAd();
            AdKit.idle(100);
            ad.showAd();
            assertEquals(style + "", "[onError:500006, onAdLoaded, onDisplayed]", events.toString());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(ad.isShow() && dialog.isShowing());
            // The dialog content's first child is the inflated root. Its source layout id must be
            // one of the row's entries after index 0; for example, MS accepts any of the eight v1
            // to v4 layouts.
            View container = dialog.<ViewGroup>findViewById(android.R.id.content).getChildAt(0);
            assertTrue(style + " " + container.getSourceLayoutResId(),
                    Arrays.asList(row).subList(1, row.length).contains(container.getSourceLayoutResId()));
            assertEquals("Ad " + id, dialog.<TextView>findViewById(R.id.native_inters_title).getText().toString());
            assertEquals("Open", dialog.<TextView>findViewById(R.id.native_inters_cta).getText().toString());
            assertTrue(style + "", AdKit.showsImage(dialog.findViewById(R.id.native_inters_content)));
            ImageView styled = dialog.findViewById(R.id.native_inters_gif);
            // The gif view is tried first and the bg view only when there is no gif. If neither
            // exists, no extra image is checked.
            if (styled != null || (styled = dialog.findViewById(R.id.native_inters_bg)) != null) {
                assertTrue(style + "", AdKit.showsImage(styled));
            }
            // The ribbon view exists only in some layouts. Where it does, the title's top must lie
            // at or below the ribbon's bottom edge.
            View ribbon = dialog.findViewById(R.id.native_inter_gif_caidai);
            if (ribbon != null) {
                // V4's ribbon lies across the top: the title stays clear of it
                int[] title = new int[2], top = new int[2];
                dialog.findViewById(R.id.native_inters_title).getLocationInWindow(title);
                ribbon.getLocationInWindow(top);
                assertTrue(style + "", title[1] >= top[1] + ribbon.getHeight());
            }
            // The dialog is still showing 990 ms after the CTA click and has been dismissed by
            // 1020 ms.
            dialog.findViewById(R.id.native_inters_cta).performClick();
            AdKit.idle(990);
            assertTrue(dialog.isShowing());
            AdKit.idle(30);
            assertFalse(dialog.isShowing());
            // Showing again needs no reload: the expected list has a second onDisplayed but no
            // second onAdLoaded. The close click dismisses at once, without idling.
            ad.showAd();
            assertTrue(ad.isShow());
            dialog.findViewById(R.id.native_inters_close).performClick();
            assertFalse(ad.isShow());
            assertEquals(style + "", "[onError:500006, onAdLoaded, onDisplayed, onAdClicked, onDismissed, onDisplayed, onDismissed]", events.toString());
            // each layout is inflated once and shown again on later shows
            Set<View> shown = Collections.newSetFromMap(new IdentityHashMap<>());
            // Shows 3 × row.length times and collects each root by identity. The assertion
            // requires fewer distinct roots than row entries, e.g. V10's row has 2 entries, so 6
            // shows must use one view. The same dialog object is read after every show.
            for (int i = 0; i < 3 * row.length; i++) {
                ad.showAd();
                shown.add(dialog.<ViewGroup>findViewById(android.R.id.content).getChildAt(0));
                dialog.findViewById(R.id.native_inters_close).performClick();
            }
            assertTrue(style + " " + shown.size(), shown.size() < row.length);
        }
    }

    /**
     * The platform interstitial type has a null style and is not shown before loading, so its
     * events are just onAdLoaded and onDisplayed.
     */
    @Test
    public void thePlatformInterstitialLoadsAndShows() {
        InterstitialAd ad = interstitial(AdKit.activity(), "inters_video", AdType.INTERSTITIAL_AD, null);
        ad.loadAd();
        AdKit.idle(100);
        ad.showAd();
        assertTrue(ad.isShow() && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("[onAdLoaded, onDisplayed]", events.toString());
    }
}

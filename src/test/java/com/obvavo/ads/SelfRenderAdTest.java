/*
 * Loads a self-render ad and takes its data. The data is registered on a container with two
 * MediaViews, a close view and one CTA view; each MediaView must gain an ImageView child with a
 * drawable without any idling. A CTA click and a close click must record onAdClicked then
 * onAdClose. After release, the data is invalid and the ad is no longer ready.
 */
package com.obvavo.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.obvavo.ads.listen.SelfRenderListener;
import com.obvavo.testing.ConsentGrantedTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(ConsentGrantedTestRunner.class)
public class SelfRenderAdTest {

    @Test
    public void selfRenderLoadsRegistersAndIsInvalidAfterRelease() {
        Activity activity = AdKit.activity();
        List<String> events = new ArrayList<>();
        SelfRenderAd ad = new SelfRenderAd(activity, AdKit.params("self_render", AdType.SELF_RENDER_AD, null, 1));
        ad.buildLoadAdConf().setAdListener(AdKit.listener(SelfRenderListener.class, events)).build();
        ad.loadAd();
        AdKit.idleFor(100);
        assertTrue(ad.isReady());
        SelfRenderBase.SelfRenderData data = ad.getSelfRenderData().get();
        SelfRenderAdContainer container = new SelfRenderAdContainer(activity);
        MediaView icon = new MediaView(activity);
        MediaView image = new MediaView(activity);
        View close = new View(activity);
        View cta = new View(activity);
        // One argument is passed as null. The CTA list holds only the cta view, which is why its
        // click counts as an ad click.
        data.registerAdContainer(activity, container, icon, image, null, close, Collections.singletonList(cta));
        assertTrue(((ImageView) icon.getChildAt(0)).getDrawable() != null);
        assertTrue(((ImageView) image.getChildAt(0)).getDrawable() != null);
        cta.performClick();
        close.performClick();
        assertEquals(Arrays.asList("onAdLoaded", "onAdClicked", "onAdClose"), events);
        data.release();
        assertTrue(data.isInvalid());
        assertFalse(ad.isReady());
    }
}

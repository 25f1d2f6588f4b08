/*
 * Runs floating icon ads of six styles in one activity. For each style the ad is shown once before
 * loading, which must report error 500006. It is then loaded with frame-step idling and shown,
 * which reports onAdShow and appends a FloatContainer as the content frame's last child. A drag
 * must move that container without counting as a click. A click on the container and a click on
 * its close view then report onAdClicked and onAdClose and detach it.
 */
package com.obvavo.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obvavo.ads.listen.FloatIconAdListener;
import com.obvavo.core.view.FloatContainer;
import com.obvavo.testing.ConsentGrantedTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(ConsentGrantedTestRunner.class)
public class FloatIconAdTest {

    @Test
    public void everyStyleShowsInAFloatContainerAndReportsClickAndClose() {
        Activity activity = AdKit.activity();
        FrameLayout content = activity.findViewById(android.R.id.content);
        for (AdStyle style : new AdStyle[]{AdStyle.V1, AdStyle.V2, AdStyle.V3, AdStyle.V4, AdStyle.V40, AdStyle.MS}) {
            List<String> events = new ArrayList<>();
            FloatIconAd ad = new FloatIconAd(activity, AdKit.params("float_" + style, AdType.FLOAT_ICON_AD, style, 1));
            ad.buildLoadAdConf().setAdListener(AdKit.listener(FloatIconAdListener.class, events)).build();
            ad.showAd(); // nothing loaded yet
            ad.loadAd();
            // idleFor is used instead of a single idle so that, with the Choreographer paused,
            // frames are delivered step by step.
            AdKit.idleFor(100);
            ad.showAd();
            assertEquals(style.name(), Arrays.asList("onError:500006", "onAdLoaded", "onAdShow"), events);
            assertTrue(ad.isShow());
            // The newest ad's container is the content frame's last child, because each earlier
            // style's container was detached when it closed.
            FloatContainer floating = (FloatContainer) content.getChildAt(content.getChildCount() - 1);
            ViewGroup container = (ViewGroup) floating.getChildAt(0);
            ViewGroup icon = container.findViewById(R.id.self_render_float_ad_icon);
            assertTrue(((ImageView) icon.getChildAt(0)).getDrawable() != null);
            AdKit.idleFor(1000); // laid out and snapped to the left edge
            float y = floating.getY();
            // Down at y 10, moves to 30 and 60, up at 60: a net drag of 50 px, so getY must rise
            // by 50 within 0.5. The later event list holds one onAdClicked, which comes only from
            // performClick.
            for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 30}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_UP, 60}}) {
                floating.dispatchTouchEvent(MotionEvent.obtain(0, 0, step[0], 10, step[1], 0));
            }
            assertEquals(style.name(), y + 50, floating.getY(), 0.5f); // a drag moves it and is no click
            container.performClick();
            container.findViewById(R.id.self_render_float_ad_close).performClick();
            assertEquals(style.name(), Arrays.asList("onError:500006", "onAdLoaded", "onAdShow", "onAdClicked", "onAdClose"), events);
            assertFalse(ad.isShow());
            assertNull(floating.getParent());
        }
    }
}

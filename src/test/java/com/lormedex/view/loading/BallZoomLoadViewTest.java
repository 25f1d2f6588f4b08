/*
 * Robolectric test of BallZoomLoadView, built from attributes and attached in a 100 px square.
 * Frames are paused, so the test seeks the animator by hand. It then checks every ball layer's
 * rotation angle and center distance against the animated value. Last, it draws the view into a
 * bitmap canvas and checks the four circles' colors, radius and x centers.
 */
package com.lormedex.view.loading;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.widget.FrameLayout;

import com.lormedex.loading.R;
import com.obvavo.testing.ConsentGrantedTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;


@RunWith(ConsentGrantedTestRunner.class)
public class BallZoomLoadViewTest {

    @Test
    public void ballsTurnAndTheirDistanceFollowsTheAnimatedValue() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // no frames of its own from here: the test moves the animator itself
        ShadowChoreographer.setPaused(true);
        BallZoomLoadView view = new BallZoomLoadView(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.color, "#FF0000FF")
                .addAttribute(R.attr.left_top_color, "#FFFF0000")
                .addAttribute(R.attr.ball_weight, "0.4")
                .addAttribute(R.attr.center_distance_weight, "0.8").build());
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(100, 100));
        activity.setContentView(root);
        // Idling 20 ms lets the view attach and the posted animation start run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // attach, the posted start
        // Read before seeking, so the later check measures only the change the seek causes.
        float angle = view.getMLayersSet().first().getMAnimRotationAngle();
        view.getMValueAnimator().setCurrentPlayTime(1750); // 2nd, reversed run
        float value = (Float) view.getMValueAnimator().getAnimatedValue();
        assertEquals(0.25f, value, 1e-4f);
        for (BallZoomLoadView.Companion.BaseBallLayers layer : view.getMLayersSet()) {
            assertEquals(angle + 6f, layer.getMAnimRotationAngle(), 0f);
            // The distance is center_distance_weight times the animated value, here 0.8 × 0.25 =
            // 0.2.
            assertEquals(0.8f * value, layer.getMCenterDistance(), 1e-6f);
        }

        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        // One circle per layer: four layers, four circles.
        assertEquals(4, shadow.getCirclePaintHistoryCount());
        // zIndex order: left top, right top, right bottom, left bottom
        int[] colors = {Color.RED, Color.BLUE, Color.BLUE, Color.BLUE};
        for (int i = 0; i < 4; i++) {
            ShadowCanvas.CirclePaintHistoryEvent ball = shadow.getDrawnCircle(i);
            // Only the left top ball takes left_top_color (red); the other three take the color
            // attribute (blue).
            assertEquals(colors[i], ball.paint.getColor());
            // The 100 px view with ball_weight 0.4 gives a radius of 20 here.
            assertEquals(20f, ball.radius, 1e-4f);
            // Every ball shares this x: 50 − 50 × 0.2 = 40.
            assertEquals(50f - 50f * 0.8f * value, ball.centerX, 1e-3f);
        }
    }
}

/*
 * Tests MarqueeBorderLayout, which draws one stroked border path whose paint shader is rotated
 * over time. The helper builds the view from radius and auto attributes and attaches it so its
 * posted work runs. Each draw then checks the stroke width and the path's first point, and reads
 * the shader's rotation from its local matrix. The tests assert that the rotation advances while
 * animating, stays put after endAnim, and with auto false does not start until startAnim.
 */
package com.obvavo.core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Looper;
import android.widget.FrameLayout;

import com.obvavo.core.R;
import com.obvavo.testing.ConsentGrantedTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCanvas;

import java.time.Duration;

@RunWith(ConsentGrantedTestRunner.class)
public class MarqueeBorderLayoutTest {

    private static MarqueeBorderLayout layout(String radius, String auto) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Robolectric.AttributeSetBuilder attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.radius, radius);
        if (auto != null) attrs.addAttribute(R.attr.auto, auto);
        MarqueeBorderLayout view = new MarqueeBorderLayout(activity, attrs.build());
        // Uneven padding: the largest side, 8, is what the stroke width is computed from.
        view.setPadding(8, 4, 4, 4);
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(200, 100));
        activity.setContentView(root); // posts run once attached
        return view;
    }

    /** Draws the view; returns the sweep's rotation in degrees, checking the border it drew. */
    private static float drawnSweepAngle(MarqueeBorderLayout view, float radius) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        // Exactly one path is drawn per draw, so index 0 is the border.
        assertEquals(1, shadow.getPathPaintHistoryCount());
        Paint paint = shadow.getDrawnPathPaint(0);
        // largest padding 8 + 2sp (2px at mdpi)
        assertEquals(10f, paint.getStrokeWidth(), 0f);
        // the top edge starts after the corner radius, inset by half the border
        assertEquals(5f + radius, shadowOf(shadow.getDrawnPath(0)).getPoints().get(0).getX(), 0f);
        Matrix m = new Matrix();
        paint.getShader().getLocalMatrix(m);
        float[] v = new float[9];
        m.getValues(v);
        // For a pure rotation MSKEW_Y holds the sine and MSCALE_X the cosine of the angle, so
        // atan2 of the two gives the angle, converted to degrees.
        return (float) Math.toDegrees(Math.atan2(v[Matrix.MSKEW_Y], v[Matrix.MSCALE_X]));
    }

    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void borderSweepsUntilEndAnim() {
        MarqueeBorderLayout view = layout("20px", null);
        idle(100);
        float a1 = drawnSweepAngle(view, 20);
        idle(100);
        float a2 = drawnSweepAngle(view, 20);
        // Two draws 100 ms apart must differ by more than 0.5 degrees.
        assertNotEquals(a1, a2, 0.5f);

        view.endAnim();
        float stopped = drawnSweepAngle(view, 20);
        idle(500);
        // The angle read right after endAnim must still hold 500 ms later, within 0.01 degrees.
        assertEquals(stopped, drawnSweepAngle(view, 20), 0.01f);
    }

    @Test
    public void autoFalseWaitsForStartAnim() {
        MarqueeBorderLayout view = layout("0px", "false");
        idle(200);
        // With auto false the angle is still 0 after 200 ms, so nothing started on attach; after
        // startAnim it moves.
        assertEquals(0f, drawnSweepAngle(view, 0), 0.01f);
        view.startAnim();
        idle(200);
        assertNotEquals(0f, drawnSweepAngle(view, 0), 0.5f);
    }
}

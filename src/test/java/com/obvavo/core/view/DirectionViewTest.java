/*
 * Tests DirectionView, which draws an arrow path in a set direction and colour. Each check
 * measures and lays out the view, draws it onto a bitmap canvas, and reads back the first drawn
 * path's paint colour and first point, the arrow's tip, through ShadowCanvas and ShadowPath.
 * Covered are the direction and color XML attributes, the default grey upward arrow sized from
 * 10sp, and the ...Now setters, which invalidate the view.
 */
package com.obvavo.core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.obvavo.core.R;
import com.obvavo.core.view.base.DirectionAction;
import com.obvavo.testing.ConsentGrantedTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowPath;

@RunWith(ConsentGrantedTestRunner.class)
public class DirectionViewTest {

    /** Draws the view; returns the tip of the arrow it drew, checking the paint colour. */
    private static ShadowPath.Point drawnTip(View view, int color) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        assertEquals(color, shadow.getDrawnPathPaint(0).getColor());
        // Only the first drawn path and its paint are read, so the arrow is expected to be the
        // first path drawn.
        return shadowOf(shadow.getDrawnPath(0)).getPoints().get(0);
    }

    private static void measureAndLayout(View view, int widthSpec, int heightSpec) {
        view.measure(widthSpec, heightSpec);
        // Layout uses the measured size, so getWidth and getHeight reflect what the view's
        // measuring chose.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    @Test
    public void attributesSetDirectionAndColorAndNowSettersRedraw() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DirectionView view = new DirectionView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.direction, "bottom")
                .addAttribute(R.attr.color, "#FF00FF00").build());
        // Both specs are EXACTLY (80 wide, 300 high), yet the height comes out 80: the view makes
        // itself square on its width instead of taking the exact height.
        measureAndLayout(view, View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        assertEquals(80, view.getHeight());
        ShadowPath.Point tip = drawnTip(view, Color.GREEN);
        // A downward arrow on an 80x80 view has its tip at the bottom centre, (40, 80).
        assertEquals(40f, tip.getX(), 0f);
        assertEquals(80f, tip.getY(), 0f);

        // Clearing the flag first shows the invalidate comes from each setter call itself.
        shadowOf(view).clearWasInvalidated();
        view.setDirectionActionNow(DirectionAction.LEFT);
        assertTrue(shadowOf(view).wasInvalidated());
        shadowOf(view).clearWasInvalidated();
        view.setBackdropColorNow(Color.RED);
        assertTrue(shadowOf(view).wasInvalidated());
        tip = drawnTip(view, Color.RED);
        // After switching to LEFT the tip is at the middle of the left edge, (0, 40), and the
        // paint uses the red set through setBackdropColorNow.
        assertEquals(0f, tip.getX(), 0f);
        assertEquals(40f, tip.getY(), 0f);
    }

    @Test
    public void withoutAttributesItIsAGreyUpArrowOf10sp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DirectionView view = new DirectionView(activity);
        // AT_MOST 300 leaves the width to the view, which picks 10; the EXACTLY 500 height is
        // again not taken.
        measureAndLayout(view, View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        // 10sp at mdpi, square
        assertEquals(10, view.getMeasuredWidth());
        assertEquals(10, view.getMeasuredHeight());
        ShadowPath.Point tip = drawnTip(view, activity.getResources().getColor(R.color.grey));
        // An upward arrow on a 10x10 view has its tip at the top centre, (5, 0).
        assertEquals(5f, tip.getX(), 0f);
        assertEquals(0f, tip.getY(), 0f);
    }
}

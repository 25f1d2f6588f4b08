/*
 * Tests FloatContainer, a view that follows drags inside its parent FrameLayout. It is kept within
 * the parent's bounds while dragged, snaps to the nearer left or right edge on release with an
 * animation, and treats each release as a click. A 200x200 container sits in a 1080x1920 parent.
 * Touches go through the parent's dispatchTouchEvent, and the main looper is idled for a second so
 * animations finish before positions are read.
 */
package com.obvavo.core.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.obvavo.testing.ConsentGrantedTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(ConsentGrantedTestRunner.class)
public class FloatContainerTest {

    private FloatContainer container;
    private FrameLayout parent;

    private void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        parent = new FrameLayout(activity);
        container = new FloatContainer(activity);
        parent.addView(container, new FrameLayout.LayoutParams(200, 200));
        parent.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 1080, 1920);
        // Lets the initial placement and any posted layout work finish before the first assertion.
        idle();
    }

    // BounceInterpolator ends at 1.00005, hence the 0.1 px tolerance
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void touch(int action, float rawX, float rawY) {
        long t = SystemClock.uptimeMillis();
        // The event is created without an offset, so its raw and local coordinates are the same
        // numbers.
        MotionEvent e = MotionEvent.obtain(t, t, action, rawX, rawY, 0);
        parent.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void dragStaysInsideParentAndReleaseSnapsToNearerEdgeAndClicks() {
        setUp();
        AtomicInteger clicks = new AtomicInteger();
        container.setOnClickListener(v -> clicks.incrementAndGet());
        // laid out at the left edge, vertically centred
        assertEquals(0f, container.getX(), .1f);
        // Vertically centred: (1920 - 200) / 2 = 860.
        assertEquals(860f, container.getY(), .1f);

        touch(MotionEvent.ACTION_DOWN, 100, 960);
        touch(MotionEvent.ACTION_MOVE, 400, 1060);
        // A move of +300, +100 from the down point shifts the view by the same amount: 0 + 300 and
        // 860 + 100.
        assertEquals(300f, container.getX(), .1f);
        assertEquals(960f, container.getY(), .1f);
        touch(MotionEvent.ACTION_MOVE, 5000, 5000);
        // Far outside the parent the position is clamped to 1080 - 200 = 880 and 1920 - 200 =
        // 1720.
        assertEquals(880f, container.getX(), .1f);
        assertEquals(1720f, container.getY(), .1f);
        touch(MotionEvent.ACTION_UP, 5000, 5000);
        idle();
        // Released at x 880 the right edge is nearer, so it snaps RIGHT and stays at 880; the
        // release still counts as a click after a long drag.
        assertEquals(FloatContainer.AdsorptionPosition.RIGHT, container.getAdsorptionPosition());
        assertEquals(880f, container.getX(), .1f);
        assertEquals(1, clicks.get());

        touch(MotionEvent.ACTION_DOWN, 980, 1800);
        touch(MotionEvent.ACTION_MOVE, -5000, -5000);
        assertEquals(0f, container.getY(), .1f);
        // Up at (300, 0) is -680, -1800 from the down point (980, 1800), so x = 880 - 680 = 200
        // and y = 1720 - 1800, clamped to 0. At x 200 the left edge is nearer, so it snaps LEFT to
        // 0.
        touch(MotionEvent.ACTION_UP, 300, 0);
        idle();
        assertEquals(FloatContainer.AdsorptionPosition.LEFT, container.getAdsorptionPosition());
        assertEquals(0f, container.getX(), .1f);
        assertEquals(2, clicks.get());
    }

    @Test
    public void jumpAnimJumpsInwardAndReturnsToItsEdge() {
        setUp();
        container.jumpAnim();
        // From the left edge the jump first puts the view at 216; after the animation it is back
        // at 0.
        assertEquals(216f, container.getX(), .1f);
        idle();
        assertEquals(0f, container.getX(), .1f);

        // Setting the side animates the view to the right edge, 1080 - 200 = 880.
        container.setAdsorptionPosition(FloatContainer.AdsorptionPosition.RIGHT);
        idle();
        assertEquals(880f, container.getX(), .1f);
        container.jumpAnim();
        // From the right edge the jump first puts the view at 864, and the animation returns it to
        // 880 without changing the side.
        assertEquals(864f, container.getX(), .1f);
        idle();
        assertEquals(880f, container.getX(), .1f);
        assertEquals(FloatContainer.AdsorptionPosition.RIGHT, container.getAdsorptionPosition());
    }
}

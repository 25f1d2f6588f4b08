/*
 * Checks the two animators AnimationTool builds by seeking their play time on a bare view instead
 * of running them.
 */
package com.obvavo.core.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.obvavo.testing.ConsentGrantedTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(ConsentGrantedTestRunner.class)
public class AnimationToolTest {

    @Test
    public void shakeScalesAndRocksTheViewOverTheGivenDuration() {
        View view = new View(RuntimeEnvironment.getApplication());
        // The shake animator comes back unstarted; at half of its 1000 ms the view is at the upper
        // scale 1.1 and rotated by minus the given 10 degrees.
        ObjectAnimator shake = AnimationTool.startShakeByPropertyAnim(view, 0.9f, 1.1f, 10, 1000);
        assertFalse(shake.isStarted());
        assertEquals(1000, shake.getDuration());
        shake.setCurrentPlayTime(500); // half way: scaled up, rocked left
        assertEquals(1.1f, view.getScaleX(), 1e-3f);
        assertEquals(1.1f, view.getScaleY(), 1e-3f);
        assertEquals(-10f, view.getRotation(), 1e-3f);
    }

    @Test
    public void ctaSetPulsesItsTarget() {
        View view = new View(RuntimeEnvironment.getApplication());
        // The CTA set has no target until one is set; at 750 ms the view is scaled to 1.2 and at
        // 1500 ms back to 1.
        AnimatorSet set = AnimationTool.createCtaBtnAnimSet();
        set.setTarget(view);
        set.setCurrentPlayTime(750);
        assertEquals(1.2f, view.getScaleX(), 1e-3f);
        assertEquals(1.2f, view.getScaleY(), 1e-3f);
        set.setCurrentPlayTime(1500);
        assertEquals(1f, view.getScaleX(), 1e-3f);
    }
}

/*
 * Builds unstarted property animators for attention effects: a scale-and-wobble shake on a given
 * view and an endless pulse for a call-to-action button. Callers choose when to start them, and
 * the pulse set has no target until one is set.
 */
package com.obvavo.core.tool;

import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * 动画工具类
 *
 */
public class AnimationTool {

    private AnimatorSet animationSet;

    /**
     * Scale keyframes fall at 0, 25, 50, 75 and 100 percent of the duration. For example, with 0.9
     * and 1.1 the view shrinks to 0.9, grows to 1.1, holds until 75 percent, then returns to 1.
     * Rotation flips sign every 10 percent and ends at 0 degrees.
     */
    public static ObjectAnimator startShakeByPropertyAnim(View view, float scaleSmall, float scaleLarge, float shakeDegrees, long duration) {
        //让View在X轴上做scale缩放；1->scaleSmall->scaleLarge->1
        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(.25f, scaleSmall),
                Keyframe.ofFloat(.5f, scaleLarge),
                Keyframe.ofFloat(.75f, scaleLarge),
                Keyframe.ofFloat(1f, 1f)
        );
        //让View在Y轴上做scale缩放；1->scaleSmall->scaleLarge->1
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(.25f, scaleSmall),
                Keyframe.ofFloat(.5f, scaleLarge),
                Keyframe.ofFloat(.75f, scaleLarge),
                Keyframe.ofFloat(1f, 1f)
        );
        //View做左右摇摆运动；0->-shakeDegrees->shakeDegrees->...->0
        PropertyValuesHolder pvhRotation = PropertyValuesHolder.ofKeyframe(View.ROTATION,
                Keyframe.ofFloat(0f, 0),
                Keyframe.ofFloat(.1f, -shakeDegrees),
                Keyframe.ofFloat(.2f, shakeDegrees),
                Keyframe.ofFloat(.3f, -shakeDegrees),
                Keyframe.ofFloat(.4f, shakeDegrees),
                Keyframe.ofFloat(.5f, -shakeDegrees),
                Keyframe.ofFloat(.6f, shakeDegrees),
                Keyframe.ofFloat(.7f, -shakeDegrees),
                Keyframe.ofFloat(.8f, shakeDegrees),
                Keyframe.ofFloat(.9f, -shakeDegrees),
                Keyframe.ofFloat(1f, 0)
        );
        ObjectAnimator view_shake = ObjectAnimator.ofPropertyValuesHolder(view, pvhScaleX, pvhScaleY, pvhRotation);
        // The duration covers the whole keyframe sequence, so each rotation swing takes a tenth of
        // it; for example, 1000 ms gives 100 ms per swing.
        view_shake.setDuration(duration);
        return view_shake;
    }

    /**
     * CTA 按钮缩放动画
     *
     * @return
     */
    public static AnimatorSet createCtaBtnAnimSet() {
        AnimatorSet animatorSet = new AnimatorSet();
        // The animators are built with a null target, so the caller must set a target, for example
        // with the set's setTarget, before starting.
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(null, "scaleX", 1, 1.2f, 1.0f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(null, "scaleY", 1, 1.2f, 1.0f);
        // Repeat is set on the children because an AnimatorSet does not repeat by itself. The
        // set's duration overrides each child's, so each 1 → 1.2 → 1 pulse lasts 1500 ms and
        // repeats until cancelled.
        scaleXAnim.setRepeatCount(ValueAnimator.INFINITE);
        scaleYAnim.setRepeatCount(ValueAnimator.INFINITE);
        animatorSet.setDuration(1500);
        animatorSet.play(scaleXAnim).with(scaleYAnim);
        return animatorSet;
    }


    public static void shrinkEnlarge(View view) {
    }

}

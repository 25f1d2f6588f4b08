/*
 * Runs one float ValueAnimator per view, from 0 to 1, and passes its updates and lifecycle events
 * to caller lambdas. startValueAnim first stops any current animator, then realityStartAnim
 * builds, starts and stores the new one in mValueAnimator. Detaching from the window also stops
 * it.
 */
package com.lormedex.viewCore

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.LinearInterpolator

/**
 * 封装了使用动画及其暂停逻辑
 */
abstract class IAnimView<E : ViewLayers> @JvmOverloads constructor(
    context: Context? = null,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : IView<E>(context, attrs, defStyleAttr) {
    var mValueAnimator: ValueAnimator? = null

    /**
     * With the defaults the value runs 0 to 1 twice, 500 ms each time, because repeatCount counts
     * repeats after the first run, so onAnimRepeat fires once.
     */
    fun startValueAnim(
        duration: Long = 500,
        repeatMode: Int = ValueAnimator.RESTART,
        repeatCount: Int = 1,
        interpolator: TimeInterpolator = LinearInterpolator(),
        onAnimationUpdate: ((ValueAnimator) -> Unit) = {},
        onAnimStart: ((animator: Animator) -> Unit) = {},
        onAnimEnd: ((animator: Animator) -> Unit) = {},
        onAnimCancel: ((animator: Animator) -> Unit) = {},
        onAnimRepeat: ((animator: Animator) -> Unit) = {},
        onAnimPause: ((animator: Animator) -> Unit) = {},
        onAnimResume: ((animator: Animator) -> Unit) = {}
    ) {
        // Stopping first means only one animator per view drives updates; the old animator's stop
        // callbacks run before the new one starts.
        stopValueAnim()
        realityStartAnim(
            duration,
            repeatMode,
            repeatCount,
            interpolator,
            ValueAnimator.AnimatorUpdateListener { onAnimationUpdate(it) },
            object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    onAnimStart(animation)
                }

                override fun onAnimationEnd(animation: Animator) {
                    onAnimEnd(animation)
                }

                override fun onAnimationCancel(animation: Animator) {
                    onAnimCancel(animation)
                }

                override fun onAnimationRepeat(animation: Animator) {
                    onAnimRepeat(animation)
                }

                override fun onAnimationPause(animation: Animator) {
                    onAnimPause(animation)
                }

                override fun onAnimationResume(animation: Animator) {
                    onAnimResume(animation)
                }
            },
            0f, 1f
        )
    }

    // 停止当前动画
    fun stopValueAnim() {
        mValueAnimator?.apply {
            // ValueAnimator has no clearAnimation, so this call goes to the enclosing view, not to
            // the animator.
            clearAnimation()
            cancel()
            end()
        }
    }

    // 现实描述开启动画
    private fun realityStartAnim(
        duration: Long, repeatMode: Int, repeatCount: Int, interpolator: TimeInterpolator,
        animatorUpdateListener: ValueAnimator.AnimatorUpdateListener,
        animListener: AnimatorListenerAdapter,
        vararg value: Float

    ) {
        // Spreads the vararg into ofFloat; startValueAnim always passes 0f and 1f.
        val valueAnimator = ValueAnimator.ofFloat(*value).apply {
            this.duration = duration
            this.repeatMode = repeatMode
            this.repeatCount = repeatCount
            this.interpolator = interpolator
            addUpdateListener(animatorUpdateListener)
            addListener(animListener)
            // start() runs before the assignment below, so during onAnimStart mValueAnimator still
            // holds the previous animator; the animator argument passed to the callbacks is the
            // new one.
            start()
        }
        mValueAnimator = valueAnimator
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the animator so its updates no longer drive a view that has left the window.
        stopValueAnim()
    }
}

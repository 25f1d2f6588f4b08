/*
 * Draws a loading indicator of four balls that orbit the view centre while moving in and out from
 * it. Each ball is a layer that draws one circle up and to the left of the centre, then rotates it
 * about the centre by the shared angle plus its own quarter-turn offset. The view reads colours
 * and size weights from XML attributes, then posts an endlessly reversing value animation. On
 * every update the animation scales each layer's centre distance and advances its angle before
 * redrawing.
 */
package com.lormedex.view.loading

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.util.AttributeSet
import com.lormedex.loading.R
import com.lormedex.viewCore.IAnimView
import com.lormedex.viewCore.ViewLayers

/**
 * 球 - 分离-> 缩放
 */
class BallZoomLoadView : IAnimView<BallZoomLoadView.Companion.BaseBallLayers> {

    companion object {
        /**
         * Holds the per-ball state the animation mutates. Subclasses differ only in the extra
         * rotation they add before delegating to this draw.
         */
        abstract class BaseBallLayers(context: Context) : ViewLayers(context) {
            var mAnimRotationAngle = DEF_VIEW_ROTATION_ANGLE
                set(value) {
                    // Any value at or above 360 is reset to 0 rather than wrapped by modulo. With
                    // the 6-degree step, 354 + 6 lands exactly on 360 and becomes 0.
                    field = if (value >= 360f) {
                        0f
                    } else {
                        value
                    }
                }

            /**
             * ball radius = weight * root width / 2
             */
            var mBallWeight: Float = DEF_BALL_WEIGHT

            /**
             * center distance = weight * root width/height / 2
             */
            var mCenterDistance: Float = DEF_CENTER_DISTANCE_WEIGHT

            /**
             * Reused on every frame, so each subclass must reset it before adding its rotation.
             */
            protected val matrix = Matrix()

            override fun draw(canvas: Canvas) {
                // Example: with a 200 by 200 root and mCenterDistance 0.5, deltaX = 100 * 0.5 =
                // 50. The ball is then centred 50px left of and 50px above the middle, with radius
                // 100 * 0.2 = 20.
                val deltaX = mRootRectF.width() / 2 * mCenterDistance
                val deltaY = mRootRectF.height() / 2 * mCenterDistance

                canvas.drawCircle(
                    mRootRectF.centerX() - deltaX,
                    mRootRectF.centerY() - deltaY,
                    mRootRectF.width() / 2 * mBallWeight,
                    mMainPaint
                )
            }
        }

        // left top ball
        class LeftTopBallLayers : BaseBallLayers {
            constructor(context: Context) : super(context)

            override fun draw(canvas: Canvas) {
                // Without the reset, postRotate would stack on the previous frame's rotation.
                matrix.reset()
                matrix.postRotate(
                    mAnimRotationAngle, mRootRectF.centerX(), mRootRectF.centerY()
                )
                // Save and restore keep this ball's rotation from affecting layers drawn after it.
                canvas.save()
                canvas.concat(matrix)
                super.draw(canvas)
                canvas.restore()
            }

            override fun zIndex(): Int = 1
        }

        // left bottom ball
        class LeftBottomBallLayers : BaseBallLayers {
            constructor(context: Context) : super(context)

            override fun draw(canvas: Canvas) {
                matrix.reset()
                // Rotating the upper-left base position by 270 degrees about the centre, clockwise
                // on screen, moves it to the lower left.
                matrix.postRotate(
                    mAnimRotationAngle + 270f, mRootRectF.centerX(), mRootRectF.centerY()
                )
                canvas.save()
                canvas.concat(matrix)
                super.draw(canvas)
                canvas.restore()
            }

            override fun zIndex(): Int = 4
        }

        // right top ball
        class RightTopBallLayers : BaseBallLayers {
            constructor(context: Context) : super(context)

            override fun draw(canvas: Canvas) {
                matrix.reset()
                // A 90-degree turn of the upper-left position places this ball at the upper right.
                matrix.postRotate(
                    mAnimRotationAngle + 90f, mRootRectF.centerX(), mRootRectF.centerY()
                )
                canvas.save()
                canvas.concat(matrix)
                super.draw(canvas)
                canvas.restore()
            }

            override fun zIndex(): Int = 2
        }

        // right bottom ball
        class RightBottomBallLayers : BaseBallLayers {
            constructor(context: Context) : super(context)

            override fun draw(canvas: Canvas) {
                matrix.reset()
                // A half turn moves the upper-left position to the lower right.
                matrix.postRotate(
                    mAnimRotationAngle + 180f, mRootRectF.centerX(), mRootRectF.centerY()
                )
                canvas.save()
                canvas.concat(matrix)
                super.draw(canvas)
                canvas.restore()
            }

            override fun zIndex(): Int = 3
        }

        /**
         * Default weights are fractions of half the root width or height.
         */
        const val DEF_BALL_WEIGHT = 0.2f
        const val DEF_CENTER_DISTANCE_WEIGHT = 0.5f
        const val DEF_VIEW_ROTATION_ANGLE = 0f
    }

    constructor(context: Context) : super(context) {
        // By this point Kotlin has already run the property initialisers, so the four layers exist
        // and are registered in mLayersSet.
        init(null)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        init(attributeSet)
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(
        context, attributeSet, defStyleAttr
    ) {
        init(attributeSet)
    }

    /**
     * 聚合和分散时的距离占比权重
     */
    private var mCenterDistanceWeight = DEF_CENTER_DISTANCE_WEIGHT

    /**
     * 每帧旋转角度增量
     */
    private var mViewAnimRotationAngle = 6f

    private fun init(attrs: AttributeSet?) {
        // With null attrs, every lookup below falls back to its supplied default.
        val a = context.obtainStyledAttributes(attrs, R.styleable.BallZoomLoadView)

        // The shared colour defaults to white, and each corner colour falls back to this shared
        // colour.
        val defColor = a.getColor(R.styleable.BallZoomLoadView_android_color, Color.WHITE)

        val leftTopColor = a.getColor(R.styleable.BallZoomLoadView_left_top_color, defColor)
        val leftBottomColor = a.getColor(R.styleable.BallZoomLoadView_left_bottom_color, defColor)
        val rightTopColor = a.getColor(R.styleable.BallZoomLoadView_right_top_color, defColor)
        val rightBottomColor = a.getColor(R.styleable.BallZoomLoadView_right_bottom_color, defColor)

        // Passing false skips invalidate, since nothing has been drawn yet during construction.
        setBallColor(leftTopColor, leftBottomColor, rightTopColor, rightBottomColor, false)

        val ballWeight = a.getFloat(R.styleable.BallZoomLoadView_ball_weight, DEF_BALL_WEIGHT)
        setBallWeight(ballWeight, false)

        val centerDistanceWeight = a.getFloat(
            R.styleable.BallZoomLoadView_center_distance_weight, DEF_CENTER_DISTANCE_WEIGHT
        )
        setCenterDistanceWeight(centerDistanceWeight, false)

        a.recycle()

        // Posting defers the animation start until the view's message queue runs, after
        // construction returns.
        this.post {

            // Uses a 1000 ms duration, REVERSE repeat mode and an infinite repeat count. The
            // animated value therefore swings back and forth indefinitely.
            startValueAnim(1000, ValueAnimator.REVERSE, ValueAnimator.INFINITE, onAnimationUpdate = { animator ->
                val fraction = animator.animatedValue as Float
                mLayersSet.forEach {
                    // The configured weight acts as the amplitude, so the balls sit at the centre
                    // when the animated value is 0 and at full spread when it is 1.
                    it.mCenterDistance = mCenterDistanceWeight * fraction
                    // The angle advances by a fixed step per update callback, so rotation speed
                    // follows the update rate rather than elapsed time.
                    it.mAnimRotationAngle += mViewAnimRotationAngle
                }
                this.invalidate()
            })
        }
    }

    /**
     * Each ball layer adds itself to mLayersSet at creation, which is how the animation and the
     * weight setters reach it.
     */
    private val mLeftTopBallLayer: LeftTopBallLayers =
        LeftTopBallLayers(context).also { mLayersSet.add(it) }

    private val mLeftBottomBallLayer: LeftBottomBallLayers =
        LeftBottomBallLayers(context).also { mLayersSet.add(it) }

    private val mRightTopBallLayer: RightTopBallLayers =
        RightTopBallLayers(context).also { mLayersSet.add(it) }

    private val mRightBottomBallLayer: RightBottomBallLayers =
        RightBottomBallLayers(context).also { mLayersSet.add(it) }

    /**
     * 设置圆的颜色
     */
    fun setBallColor(
        leftTopBallColor: Int,
        leftBottomBallColor: Int = leftTopBallColor,
        rightTopBallColor: Int = leftTopBallColor,
        rightBottomBallColor: Int = leftTopBallColor,
        refreshNow: Boolean = true
    ) {
        mLeftTopBallLayer.setBaseColor(leftTopBallColor)
        mLeftBottomBallLayer.setBaseColor(leftBottomBallColor)
        mRightTopBallLayer.setBaseColor(rightTopBallColor)
        mRightBottomBallLayer.setBaseColor(rightBottomBallColor)

        // Callers that set several properties can pass false and invalidate once at the end.
        if (refreshNow) {
            this.invalidate()
        }
    }

    /**
     * 设置当前圆半径占比
     */
    fun setBallWeight(ballWeight: Float, refreshNow: Boolean = true) {
        // All four balls share one radius weight.
        mLayersSet.forEach {
            it.mBallWeight = ballWeight
        }

        if (refreshNow) {
            this.invalidate()
        }
    }

    /**
     * 设置圆中心和view中心距离占比
     */
    private fun setCenterDistanceWeight(centerDistanceWeight: Float, refreshNow: Boolean = true) {
        // Stores the amplitude that later animation updates read, and also applies it immediately
        // as each layer's current distance.
        mCenterDistanceWeight = centerDistanceWeight
        mLayersSet.forEach {
            it.mCenterDistance = mCenterDistanceWeight
        }

        if (refreshNow) {
            this.invalidate()
        }
    }
}

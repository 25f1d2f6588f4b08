/*
 * RelativeLayout that strokes a rounded-rectangle border along its edges with a sweep gradient
 * that spins so the colors travel round. onSizeChanged rebuilds the paint, gradient and outline
 * path from the size, padding and radius. A self-reposting Runnable raises the angle by 2 degrees
 * every 10 ms and requests a redraw, and onDraw applies that rotation to the gradient before
 * stroking the path. startAnim and endAnim post and remove that Runnable; the auto attribute, true
 * by default, starts it from the constructor.
 */
package com.obvavo.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.obvavo.core.R;
import com.obvavo.core.tool.DisplayTool;

/**
 * 跑马灯边框
 */
public class MarqueeBorderLayout extends RelativeLayout {

    /**
     * 画笔
     */
    private Paint mBorderPaint;

    /**
     * Centered on the view; its local matrix is replaced on each draw to rotate the colors.
     */
    private SweepGradient mBorderSweepGradient;

    /**
     * Corner radius from the radius attribute; the default 0 gives square corners and skips every
     * arc.
     */
    private float mRadius;

    private Path mBorderPath = new Path();

    private RectF mBaseRectF = new RectF();

    public MarqueeBorderLayout(Context context) {
        this(context, null);
    }

    public MarqueeBorderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeBorderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // ViewGroups skip onDraw by default; clearing this flag lets the border be painted.
        setWillNotDraw(false);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MarqueeBorderLayout);
        mRadius = ta.getDimension(R.styleable.MarqueeBorderLayout_radius, 0f);
        boolean auto = ta.getBoolean(R.styleable.MarqueeBorderLayout_auto, true);
        if (auto) {
            startAnim();
        }
        ta.recycle();
    }

    public void startAnim() {
        post(run);
    }

    public void endAnim() {
        // Removes every pending post of the Runnable, which stops the loop and leaves the colors
        // at their current angle.
        removeCallbacks(run);
    }

    private int[] getColors() {
        // Seven stops with no positions, so SweepGradient spaces them evenly round the circle;
        // ending on the first color joins the loop without a seam.
        return new int[]{
                getContext().getResources().getColor(R.color.marquee_1),
                getContext().getResources().getColor(R.color.marquee_1),
                getContext().getResources().getColor(R.color.marquee_2),
                getContext().getResources().getColor(R.color.marquee_2),
                getContext().getResources().getColor(R.color.marquee_3),
                getContext().getResources().getColor(R.color.marquee_3),
                getContext().getResources().getColor(R.color.marquee_1),
        };
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Border geometry is derived only here, so it follows the view's current size.
        mBaseRectF.set(0, 0, w, h);
        makeBorderPaint();
        makePath();
    }

    /**
     * 获取背边框大小
     */
    private int getBorderWidth() {
        // Stroke width is the largest padding plus 2sp, e.g. padding 8 and 2sp converting to 6
        // gives 14; with no padding it stays 0, which Paint draws as a hairline.
        int bw = Math.max(getPaddingTop(), Math.max(getPaddingBottom(), Math.max(getPaddingLeft(), getPaddingRight())));
        if (bw != 0) {
            //额外2sp
            bw += DisplayTool.sp2px(getContext(), 2);
        }
        return bw;
    }

    /**
     * 初始化边框画笔
     */
    private void makeBorderPaint() {
        mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        int[] colors = getColors();

        // Rebuilt on each size change so the sweep stays centered on the view.
        mBorderSweepGradient = new SweepGradient(mBaseRectF.centerX(),mBaseRectF.centerY(),colors,null);

        mBorderPaint.setShader(mBorderSweepGradient);

        mBorderPaint.setStyle(Paint.Style.STROKE);

        // A stroke is centered on its path, which is why makePath insets every coordinate by half
        // this width.
        mBorderPaint.setStrokeWidth(getBorderWidth());


    }

    private void makePath() {
        mBorderPath = new Path();
        // The outline runs clockwise from the top-left, each straight edge inset by half the
        // stroke and shortened by the radius at both ends, e.g. width 300, stroke 10, radius 20
        // gives a top edge from x 25 to 275.
        mBorderPath.moveTo(mBaseRectF.left + getBorderWidth()/2f + mRadius, mBaseRectF.top + getBorderWidth()/2f);
        mBorderPath.lineTo(mBaseRectF.right - getBorderWidth()/2f - mRadius, mBaseRectF.top + getBorderWidth()/2f);
        if (mRadius > 0) {
            // Each corner arc sits in a square two radii wide, set in by half the stroke; sweeping
            // 90 degrees from 270 turns from the top edge down into the right side.
            RectF rectF = new RectF(mBaseRectF.right - getBorderWidth()/2f - mRadius - mRadius, mBaseRectF.top + getBorderWidth()/2f,
                    mBaseRectF.right - getBorderWidth()/2f, mBaseRectF.top + getBorderWidth()/2f + mRadius + mRadius);
            mBorderPath.addArc(rectF, 270, 90);
        }
        mBorderPath.lineTo(mBaseRectF.right - getBorderWidth()/2f, mBaseRectF.bottom - mRadius - getBorderWidth()/2f);
        if (mRadius > 0) {
            RectF rectF = new RectF(mBaseRectF.right - getBorderWidth()/2f - mRadius - mRadius, mBaseRectF.bottom - mRadius - mRadius - getBorderWidth()/2f,
                    mBaseRectF.right - getBorderWidth()/2f, mBaseRectF.bottom - getBorderWidth()/2f);
            mBorderPath.addArc(rectF, 0, 90);
        }

        mBorderPath.lineTo(mBaseRectF.left + getBorderWidth()/2f + mRadius, mBaseRectF.bottom - getBorderWidth()/2f);

        if (mRadius > 0) {
            RectF rectF = new RectF(mBaseRectF.left + getBorderWidth()/2f, mBaseRectF.bottom - mRadius - mRadius - getBorderWidth()/2f,
                    mBaseRectF.left + getBorderWidth()/2f + mRadius + mRadius, mBaseRectF.bottom - getBorderWidth()/2f);
            mBorderPath.addArc(rectF, 90, 90);
        }

        mBorderPath.lineTo(mBaseRectF.left + getBorderWidth()/2f, mBaseRectF.top + getBorderWidth()/2f + mRadius);

        if (mRadius > 0) {
            RectF rectF = new RectF(mBaseRectF.left + getBorderWidth()/2f, mBaseRectF.top + getBorderWidth()/2f,
                    mBaseRectF.left + getBorderWidth()/2f+ mRadius + mRadius, mBaseRectF.top + getBorderWidth()/2f + mRadius + mRadius);
            mBorderPath.addArc(rectF, 180, 90);
        }
    }


    /**
     * Rotation in degrees, raised by 2 each tick and never wrapped, since postRotate accepts
     * angles past 360.
     */
    private int start;
    private Matrix matrix = new Matrix();
    private Runnable run = new Runnable() {
        @Override
        public void run() {
            // At 2 degrees per 10 ms delay a full turn takes at least 180 ticks, 1.8 seconds,
            // longer when the queue is busy.
            start = start + 2;
            // A fresh Matrix rotates from identity about the center each tick, so the angle is
            // absolute rather than added to the previous rotation.
            matrix = new Matrix();
            matrix.postRotate(start, mBaseRectF.centerX(), mBaseRectF.centerY());
            postInvalidate();
            postDelayed(run, 10);
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Depends on onSizeChanged having created the gradient and paint; the rotation is set here
        // so each draw uses the latest angle.
        mBorderSweepGradient.setLocalMatrix(matrix);
        canvas.drawPath(mBorderPath, mBorderPaint);
    }
}

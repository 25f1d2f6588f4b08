/*
 * Draggable FrameLayout that follows the finger inside its parent's measured bounds and, on
 * release, bounces to the left or right edge. onInterceptTouchEvent records the raw press point
 * and takes the gesture from children once the finger is 2 pixels or more from it; onTouchEvent
 * then moves the container and, on ACTION_UP, starts the edge animation and reports a click.
 * resetParentContainerConf caches the parent's measured size on size and configuration changes,
 * and every clamp and edge position is computed from that cache; until it is filled, drags pin the
 * view to the top-left.
 */
package com.obvavo.core.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;

/**
 * 可拖动悬浮容器
 * 自动吸边
 */
public class FloatContainer extends FrameLayout {
    private int mParentMeasuredWidth = 0;
    private int mParentMeasuredHeight = 0;

    /**
     * Raw screen point of the last touch: set on press, moved to each MOVE position so drags apply
     * per-event deltas, and read by startAdsorption to pick a side.
     */
    private final PointF mPressDownRawPointXY = new PointF();

    /**
     * Side the container last snapped to; LEFT until changed, and re-applied after size or
     * configuration changes.
     */
    private AdsorptionPosition mAdsorptionPosition = AdsorptionPosition.LEFT;

    private BounceInterpolator bounceInterpolator = new BounceInterpolator();

    public enum AdsorptionPosition {
        LEFT, RIGHT
    }

    private void init() {
        setClickable(true);
    }

    public FloatContainer(Context context) {
        this(context, null);
    }

    public FloatContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetParentContainerConf();
        // Re-snaps to the stored side using the new parent size, also centering vertically.
        setAdsorptionPosition(mAdsorptionPosition);
    }

    private void resetParentContainerConf() {
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup pg = (ViewGroup) parent;
            mParentMeasuredWidth = pg.getMeasuredWidth();
            mParentMeasuredHeight = pg.getMeasuredHeight();

            int[] location = new int[2];
            pg.getLocationInWindow(location);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only the press point is saved; DOWN is not intercepted, so children still
                // receive it.
                mPressDownRawPointXY.set(ev.getRawX(), ev.getRawY());
                break;
            case MotionEvent.ACTION_MOVE:
                float disX = ev.getRawX() - mPressDownRawPointXY.x;
                float disY = ev.getRawY() - mPressDownRawPointXY.y;

                // Example: a move of 1 and 1 gives about 1.41, below 2, so children keep the
                // gesture; a move of 3 and 4 gives 5 and the container takes it.
                double distanceOfTwoPoints = Math.sqrt(disX * disX + disY * disY);

                return distanceOfTwoPoints >= 2f;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean performClick() {
        // Runs any click listener through super and always reports the click as handled.
        super.performClick();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                moveContainer(event);
                break;
            case MotionEvent.ACTION_UP:
                // Snaps before the click is reported, so a click listener fires after every
                // release that reaches this method, drag or tap alike.
                startAdsorption();
                performClick();
                break;
        }
        return true;
    }

    private void startAdsorption() {
        // The side comes from the last raw touch x against half the parent width, e.g. on a 1080
        // parent x 540 snaps left and x 541 snaps right.
        float halfOfParentWidth = mParentMeasuredWidth / 2f;

        float finalXPos = 0;
        if (mPressDownRawPointXY.x <= halfOfParentWidth) {
            //左吸边
            //碰边后反弹的动画
            animate().setInterpolator(bounceInterpolator).setDuration(800).x(0f).start();
            mAdsorptionPosition = AdsorptionPosition.LEFT;
        } else {
            // Puts the container's right side flush with the parent's, e.g. 1080 - 200 = 880.
            finalXPos = mParentMeasuredWidth - getWidth();
            animate().setInterpolator(bounceInterpolator).setDuration(800).x(finalXPos).start();
            mAdsorptionPosition = AdsorptionPosition.RIGHT;
        }
    }

    private void moveContainer(MotionEvent event) {
        // Adds the raw delta since the previous event to the view's position, e.g. at x 100 a move
        // from raw 300 to 320 gives 120.
        float tempX = getX() + event.getRawX() - mPressDownRawPointXY.x;//---->ev.getX() 获取的是 相对 Container 的 局部坐标系
        float tempY = getY() + event.getRawY() - mPressDownRawPointXY.y;

        float maxX = mParentMeasuredWidth - getWidth();

        float maxY = mParentMeasuredHeight - getHeight();

        float newX = 0;
        float newY = 0;

        // Clamped into 0..max, e.g. parent 1080, width 200, tempX 950 becomes 880; if the
        // container is wider than the parent, max is negative and it is pinned to 0.
        if (maxX >= 0) {
            newX = Math.max(0, Math.min(tempX, maxX));
        } else {
            newX = 0;
        }

        if (maxY >= 0) {
            newY = Math.max(0, Math.min(tempY, maxY));
        } else {
            newY = 0;
        }

        setX(newX);
        setY(newY);

        // Moving the reference point makes the next MOVE apply only its own delta rather than the
        // total since the press.
        mPressDownRawPointXY.x = event.getRawX();
        mPressDownRawPointXY.y = event.getRawY();
    }



    /**
     * Jumps 20% or 80% across, e.g. 216 or 864 on a 1080 parent, then startAdsorption animates it
     * back to the edge it is on.
     */
    public void jumpAnim() {
        // Refreshes the cached parent size before any position is computed from it.
        resetParentContainerConf();
        if (getAdsorptionPosition() == AdsorptionPosition.LEFT) {
            setX(mParentMeasuredWidth * .2f);
        } else {
            setX(mParentMeasuredWidth * .8f);
        }
        // startAdsorption picks the side from this x, and 20% and 80% lie on the same half as the
        // current side, so the view returns where it came from.
        mPressDownRawPointXY.x = getX();
        startAdsorption();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // 等待重新布局后再按新的父容器尺寸吸边
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                resetParentContainerConf();
                setAdsorptionPosition(mAdsorptionPosition);
                // Removed after the first layout so the snap runs once per configuration change,
                // not on every later layout.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    public AdsorptionPosition getAdsorptionPosition() {
        return mAdsorptionPosition;
    }

    /**
     * Stores the side and animates there at once; y goes to the parent's vertical center, e.g.
     * (1920 - 200) / 2 = 860.
     */
    public void setAdsorptionPosition(AdsorptionPosition adsorptionPosition) {
        this.mAdsorptionPosition = adsorptionPosition;

        float finalXPos = 0;
        if (adsorptionPosition == AdsorptionPosition.LEFT) {
            //碰边后反弹的动画
            animate().setInterpolator(bounceInterpolator).setDuration(800)
                    .x(0f)
                    .y((mParentMeasuredHeight - getHeight()) / 2f)
                    .start();
        } else {

            finalXPos = mParentMeasuredWidth - getWidth();
            animate().setInterpolator(bounceInterpolator).setDuration(800)
                    .x(finalXPos)
                    .y((mParentMeasuredHeight - getHeight()) / 2f)
                    .start();
        }
    }


}

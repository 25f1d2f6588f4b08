/*
 * The owning view passes its size to onSizeChanged and calls draw. The triangle is rebuilt on each
 * draw from the stored size and direction, so a new color or direction shows on the next draw.
 */
package com.obvavo.core.view.painter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.obvavo.core.view.base.DirectionAction;

/**
 * Draws a filled arrow head in the view's bounds, pointing in the direction it holds.
 */
public class DirectionPainter {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private DirectionAction mDirectionAction = DirectionAction.TOP;
    /**
     * Both stay 0 until onSizeChanged is called, and a draw before that fills no area.
     */
    private int mWidth;
    private int mHeight;

    public DirectionPainter(Context context) {
        mPaint.setStyle(Paint.Style.FILL);
    }

    public DirectionAction getDirectionAction() {
        return mDirectionAction;
    }

    public void setDirectionAction(DirectionAction directionAction) {
        mDirectionAction = directionAction;
    }

    public int getColor() {
        return mPaint.getColor();
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }

    public void onSizeChanged(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void draw(Canvas canvas) {
        float w = mWidth;
        float h = mHeight;
        // The path object is reused, so the previous triangle must be cleared.
        mPath.reset();
        // The tip sits at the middle of the side named by the direction, and the base spans the
        // opposite side. For example, with w 20 and h 10, TOP gives a tip at (10,0) and a base
        // from (20,10) to (0,10).
        switch (mDirectionAction) {
            case LEFT:
                mPath.moveTo(0, h / 2);
                mPath.lineTo(w, 0);
                mPath.lineTo(w, h);
                break;
            case RIGHT:
                mPath.moveTo(w, h / 2);
                mPath.lineTo(0, 0);
                mPath.lineTo(0, h);
                break;
            case BOTTOM:
                mPath.moveTo(w / 2, h);
                mPath.lineTo(0, 0);
                mPath.lineTo(w, 0);
                break;
            case TOP:
            // TOP shares its branch with default, and it is also the painter's starting direction
            // and the fallback of DirectionAction.index.
            default:
                mPath.moveTo(w / 2, 0);
                mPath.lineTo(w, h);
                mPath.lineTo(0, h);
                break;
        }
        // close adds the third side, from the last base corner back to the tip.
        mPath.close();
        canvas.drawPath(mPath, mPaint);
    }
}

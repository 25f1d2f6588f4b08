/*
 * Square custom view that hands all drawing to a DirectionPainter. The view keeps no drawing state
 * of its own: it forwards direction and backdrop color to the painter, passes each new size on,
 * and lets the painter draw onto the canvas. Setters ending in Now also call invalidate so the
 * change shows at once; the plain setters only update the painter for the next redraw.
 */
package com.obvavo.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.obvavo.core.R;
import com.obvavo.core.tool.DisplayTool;
import com.obvavo.core.view.base.DirectionAction;
import com.obvavo.core.view.painter.DirectionPainter;

/**
 * 方向视图
 */
public class DirectionView extends View {

    /**
     * Built right after the View constructor returns, so getContext() already holds the context
     * when the painter is created.
     */
    private DirectionPainter directionPainter = new DirectionPainter(getContext());

    public DirectionAction getDirectionAction() {
        return directionPainter.getDirectionAction();
    }

    public DirectionView setDirectionAction(DirectionAction directionAction) {
        directionPainter.setDirectionAction(directionAction);
        return this;
    }

    public DirectionView setDirectionActionNow(DirectionAction directionAction) {
        setDirectionAction(directionAction);
        invalidate();
        return this;
    }

    public int getBackdropColor() {
        return directionPainter.getColor();
    }

    public DirectionView setBackdropColor(int color) {
        directionPainter.setColor(color);
        return this;
    }

    public DirectionView setBackdropColorNow(int color) {
        setBackdropColor(color);
        invalidate();
        return this;
    }

    public DirectionView(Context context) {
       this(context, null);
    }

    public DirectionView(Context context, AttributeSet attrs) {
       this(context, attrs, 0);
    }

    public DirectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Grey is set first so that a missing color attribute falls back to grey through
        // getBackdropColor().
        setBackdropColor(getResources().getColor(R.color.grey));
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DirectionView);
            // A missing direction attribute gives index 1, which DirectionAction.index turns into
            // an action.
            directionPainter.setDirectionAction(DirectionAction.index(ta.getInt(R.styleable.DirectionView_direction, 1)));
            setBackdropColor(ta.getColor(R.styleable.DirectionView_color, getBackdropColor()));
            ta.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //固定 w=h
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);

        int wh = sizeWidth;
        // Only an EXACTLY width keeps its given size; AT_MOST and UNSPECIFIED both get 10sp. The
        // height spec is ignored and the width is used for both sides, so the view is always
        // square.
        if (modeWidth == MeasureSpec.EXACTLY) {
            //正常 确定 --> 填充父控件
        } else {
            //w={size:就给个默认大小}
            wh = DisplayTool.sp2px(getContext(), 10);
        }

        setMeasuredDimension(wh,wh);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Passes the final size so the painter can fit what it draws to it.
        directionPainter.onSizeChanged(w,h);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        directionPainter.draw(canvas);
    }
}

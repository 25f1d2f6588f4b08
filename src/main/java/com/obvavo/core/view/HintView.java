/*
 * Plain View subclass with the three standard constructors, each chaining to the next with null
 * attributes and style 0; it adds no drawing, measuring or state.
 */
package com.obvavo.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 提示
 */
public class HintView extends View {

    public HintView(Context context) {
        this(context, null);
    }

    public HintView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

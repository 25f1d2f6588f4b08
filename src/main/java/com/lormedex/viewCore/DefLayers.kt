/*
 * Default Layers behaviour on a paint and rect that implementers supply: the base color is the
 * paint's color, and the size is kept in the rect.
 */
package com.lormedex.viewCore

import android.graphics.Paint
import android.graphics.RectF

interface DefLayers : Layers {

    /**
     * layers的绘制层级，值越小越先绘制，0代表为根layers
     */
    override fun zIndex(): Int {
        return 0
    }

    fun getMMainPaint(): Paint

    override fun getBaseColor(): Int = getMMainPaint().color

    override fun setBaseColor(color: Int) {
        getMMainPaint().color = color
    }

    fun getMRootRectF(): RectF

    override fun onSizeChanged(width: Int, height: Int) {
        // A size of 200x100 sets the rect to (0, 0, 200, 100).
        getMRootRectF().set(0f, 0f, width.toFloat(), height.toFloat())
    }
}

/*
 * Base for Drawable layers that gives each instance its own lazily created rect and its own
 * anti-aliased, dithered paint, which the DefLayers defaults change in place.
 */
package com.lormedex.viewCore

import android.graphics.Paint
import android.graphics.RectF

/**
 * #Drawable专用layer
 * */
abstract class DrawableLayers : DefLayers {

    private val rootArea: RectF by lazy {
        RectF()
    }

    override fun getMRootRectF(): RectF = rootArea

    private val mainPaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
    }

    override fun getMMainPaint(): Paint = mainPaint
}

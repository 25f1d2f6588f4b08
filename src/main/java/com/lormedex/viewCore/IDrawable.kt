/*
 * A Drawable that draws its content as layers: a DefDrawableLayerHandle holds them, draw renders
 * them in zIndex order, and bounds changes resize each one. addLayers and removeLayers wrap the
 * raw calls and add an optional redraw.
 */
package com.lormedex.viewCore

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable

/**
 * 封装了一套Drawable的操作逻辑
 */
abstract class IDrawable : Drawable(), IDrawableLayerHandle {

    private val layersHandle: DefDrawableLayerHandle = DefDrawableLayerHandle()

    /**
     * @param refreshNow 是否在添加后立即绘制
     */
    protected fun addLayers(refreshNow: Boolean = true, layers: DrawableLayers) {
        addLayer(layers)
        if (refreshNow) {
            // invalidateSelf asks the Drawable's callback to redraw; the new layer gets no size
            // until the next bounds change.
            invalidateSelf()
        }
    }

    /**
     * @param refreshNow 是否在移除后立即绘制
     */
    protected fun removeLayers(refreshNow: Boolean = true, layers: DrawableLayers): Boolean {
        val removeLayer = removeLayer(layers)
        // Redraws only when a layer was actually removed.
        if (removeLayer && refreshNow) {
            invalidateSelf()
        }
        return removeLayer
    }

    /**
     * 通过此方法可正常的触发Drawable的正常绘制流程
     */
    override fun draw(canvas: Canvas) {
        layersDraw(canvas)
    }

    /**
     * 调用setBounds()，才会触发该流程，所以需要注意使用setBounds()这个Api
     *
     * 根据新的尺寸调整所有layers
     */
    override fun onBoundsChange(bounds: Rect?) {
        bounds?.apply {
            // Only the width and height are passed on, so bounds of (10, 20, 110, 70) give each
            // layer a root rect of (0, 0, 100, 50).
            layersSizeChange(width(), height())
        }
    }

    override fun addLayer(layers: DrawableLayers) {
        layersHandle.addLayer(layers)
    }

    override fun removeLayer(layers: DrawableLayers): Boolean = layersHandle.removeLayer(layers)

    override fun getLayersSet(): Set<DrawableLayers> {
        return layersHandle.getLayersSet()
    }

    override fun layersDraw(canvas: Canvas) {
        layersHandle.layersDraw(canvas)
    }

    override fun layersSizeChange(width: Int, height: Int) {
        layersHandle.layersSizeChange(width, height)
    }
}

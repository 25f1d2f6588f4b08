/*
 * Keeps DrawableLayers in a DefLayersHandle and forwards every ILayersHandle call to it unchanged,
 * so ordering, duplicate handling and drawing all follow that class.
 */
package com.lormedex.viewCore

import android.graphics.Canvas

class DefDrawableLayerHandle : IDrawableLayerHandle, ILayersHandle<DrawableLayers> {

    /**
     * Holds the only layer set; all five overrides read or change it.
     */
    private val layersHandle: DefLayersHandle<DrawableLayers> = DefLayersHandle()

    override fun layersDraw(canvas: Canvas) {
        layersHandle.layersDraw(canvas)
    }

    override fun layersSizeChange(width: Int, height: Int) {
        layersHandle.layersSizeChange(width, height)
    }

    override fun addLayer(layers: DrawableLayers) {
        layersHandle.addLayer(layers)
    }

    override fun removeLayer(layers: DrawableLayers): Boolean {
       return layersHandle.removeLayer(layers)
    }

    override fun getLayersSet(): Set<DrawableLayers> {
        return layersHandle.getLayersSet()
    }
}

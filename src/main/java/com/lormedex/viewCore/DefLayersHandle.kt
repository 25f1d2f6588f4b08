/*
 * Keeps layers sorted by zIndex and runs drawing and size changes over them lowest first, so
 * layers with zIndex 2, 0, 1 are drawn in the order 0, 1, 2.
 */
package com.lormedex.viewCore

import android.graphics.Canvas

import java.util.TreeSet

class DefLayersHandle<E : Layers> : ILayersHandle<E> {

    val mLayersSet: TreeSet<E> by lazy {
        // The comparator looks only at zIndex, so two layers with equal zIndex count as the same
        // element: add keeps the first one, and remove drops whichever stored layer has that
        // zIndex.
        sortedSetOf(Comparator { o1, o2 -> o1.zIndex() - o2.zIndex() })
    }

    override fun addLayer(layers: E) {
        mLayersSet.add(layers)
    }

    override fun removeLayer(layers: E): Boolean = mLayersSet.remove(layers)

    override fun getLayersSet(): Set<E> {
        return mLayersSet
    }

    override fun layersDraw(canvas: Canvas) {
        for (layers in mLayersSet) {
            layers.draw(canvas)
        }
    }

    override fun layersSizeChange(width: Int, height: Int) {
        for (layers in mLayersSet) {
            layers.onSizeChanged(width, height)
        }
    }
}

package com.lormedex.viewCore

import android.graphics.Canvas

/**
 * #负责管理layers
 */
interface ILayersHandle<E : Layers> {

    // 绘制所有的layer
    fun layersDraw(canvas: Canvas)

    // 根据尺寸调整所有layers
    fun layersSizeChange(width: Int, height: Int)

    // 增加一个layer
    fun addLayer(layers: E)

    // 移除一个layer
    fun removeLayer(layers: E): Boolean

    // 获取所有layers的集合
    fun getLayersSet(): Set<E>


}

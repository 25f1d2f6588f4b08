package com.lormedex.viewCore

/**
 * #负责管理layer
 */
interface IDrawableLayerHandle : ILayersHandle<DrawableLayers>

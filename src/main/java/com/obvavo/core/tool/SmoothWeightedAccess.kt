/*
 * Smooth weighted round-robin selector over items collected by a Builder. Each next() raises every
 * entry's running weight by its fixed weight, returns the highest entry, and then lowers that
 * entry by the weight total. Picks therefore follow the weight ratio while heavy items are
 * interleaved rather than clustered. next() is synchronized because it mutates these shared
 * running weights.
 */
package com.obvavo.core.tool

/**
 * 平滑加权访问
 */
class SmoothWeightedAccess<D> private constructor(entryList: List<Entry<D>>) {
    /**
     * 数据列表
     */
    private val dataList = mutableListOf<Entry<D>>()
    /**
     * 获取所有内容
     */
    val all: List<Entry<D>>
        get() = dataList

    init {
        dataList.also {
            it.clear()
            it.addAll(entryList)
        }
    }


    /**
     * 拿出下一个取值
     */
    @Synchronized
    fun next(): D? {
        if (dataList.size == 0) return null
        if (dataList.size == 1) return dataList.first().data

        dataList.forEach {
            it.dynamicWeight += it.fixedWeight
        }

        // Example with weights 5,1,1 (total 7): the running weights 5,1,1 pick the first entry,
        // leaving -2,1,1. The next call sees 3,2,2 and picks it again, leaving -4,2,2. The call
        // after that sees 1,3,3 and picks the second entry, because ties go to the earliest entry.
        return dataList.maxByOrNull { it.dynamicWeight }?.let {
            it.dynamicWeight -= dataList.map { entry ->entry.fixedWeight }.reduce { acc, i ->  acc + i }
            return it.data
        }
    }

    /**
     * 数据大小
     */
    fun size():Int{
      return  dataList.size
    }

    companion object {

        fun <D> create(
            block: Builder<D>.() -> Unit,
        ): SmoothWeightedAccess<D> {
            return Builder<D>().apply {
                block()
            }.build()
        }

        fun <D> createIt(
            block: Builder<D>.() -> Unit,
        ): SmoothWeightedAccess<D> {
            return Builder<D>().apply {
                block()
            }.build()
        }

        data class Entry<D>(
            val data: D,
            val fixedWeight: Int,
            var dynamicWeight: Int = 0
        )

        class Builder<D> {
            /**
             * 平滑加权访问 Entry list
             */
            private val entryList:MutableList<Entry<D>> = mutableListOf()

            /**
             * 添加
             */
            fun add(data: D, weight: Int):Builder<D> {
                entryList.add(Entry(data, weight))
                return this
            }

            /**
             * 创建访问
             */
            fun build(): SmoothWeightedAccess<D> {
                return SmoothWeightedAccess(entryList)
            }
        }
    }
}

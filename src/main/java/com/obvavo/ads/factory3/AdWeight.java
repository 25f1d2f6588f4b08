/*
 * Holds a weight with a half-open range [minInterval, maxInterval) for testing whether a number
 * falls in its slot, and copies itself via Object.clone.
 */
package com.obvavo.ads.factory3;

import com.obvavo.core.tool.LogTool;

/**
 * 广告类型权重管理类
 */
public class AdWeight implements Cloneable {

    /**
     * 最小成员变量
     */
    public int minInterval;


    /**
     * 最大成员变量
     */
    public int maxInterval;

    /**
     * 权重值
     */
    public int weight;

    public AdWeight(int weight) {
        this.weight = weight;
    }

    //辅助默认的无参构造器
    public AdWeight() {
    }

    /**
     * 校验权重区间
     *
     * @param value 校验值
     * @return 返回true表示在区间类，false表示不在区间内
     */
    public boolean checkWeight(int value) {
        // Example: a range of 0 to 30 accepts 0 and 29 but rejects 30.
        return value >= this.minInterval && value < this.maxInterval;
    }

    @Override
    public AdWeight clone() {
        try {
            return (AdWeight) super.clone();
        } catch (CloneNotSupportedException e) {
            LogTool.e("AdWeight", "deepCopy adWeight object fail", e);
            // The fallback copy keeps only weight; both bounds stay 0.
            return new AdWeight(weight);
        }
    }
}

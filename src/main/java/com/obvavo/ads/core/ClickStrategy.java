/*
 * Click-consumption strategy: a strategy code from 1 to 4 paired with a weight, with a shared
 * default of full-view clicks at weight 1.
 */
package com.obvavo.ads.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 广告点击策略
 */
public class ClickStrategy {

    public static final int FULL_VIEW_CLICK_CONSUMPTION_STRATEGY_CODE = 1;
    public static final int AD_MATERIAL_AND_BUTTON_CLICK_CONSUMPTION_STRATEGY_CODE = 2;
    public static final int BUTTON_CLICK_CONSUMPTION_STRATEGY_CODE = 3;
    public static final int HYBRID_WEIGHT_CONTROL_STRATEGY = 4; // 混合权重控制策略

    public static final ClickStrategy defClickStrategy = new ClickStrategy(ClickStrategy.FULL_VIEW_CLICK_CONSUMPTION_STRATEGY_CODE, 1);

    /**
     * Source-only marker for ints meant to hold a strategy code; it enforces nothing, so legalCode
     * does the actual range check.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.FIELD, ElementType.TYPE, ElementType.PARAMETER, ElementType.TYPE_USE})
    public @interface ClickStrategyRange {

    }

    // 策略变体
    private int strategyCode = FULL_VIEW_CLICK_CONSUMPTION_STRATEGY_CODE;

    // 与消费策略捆绑使用的权重
    private int weight = 1;

    /**
     * No validation here: out-of-range codes and any weight are stored as given.
     */
    public ClickStrategy(@ClickStrategyRange int strategyCode, int weight) {
        this.strategyCode = strategyCode;
        this.weight = weight;
    }

    /**
     * 获取策略变体
     */
    public int getStrategyCode() {
        return strategyCode;
    }

    /**
     * 获取策略权重
     */
    public int getWeight() {
        return weight;
    }

    public static int legalCode(int code) {
        // Codes outside 1..4 fall back to 1, so 0 or 5 becomes 1 while 3 stays 3.
        if (code < FULL_VIEW_CLICK_CONSUMPTION_STRATEGY_CODE || code > HYBRID_WEIGHT_CONTROL_STRATEGY) {
            return FULL_VIEW_CLICK_CONSUMPTION_STRATEGY_CODE;
        }
        return code;
    }

}

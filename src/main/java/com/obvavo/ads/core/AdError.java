/*
 * Error value holding a code, a message and, for ad-platform failures, the platform's own message;
 * shared constants cover the library's own failures.
 */
package com.obvavo.ads.core;

import android.text.TextUtils;

/**
 * 封装广告错误信息
 */
public class AdError {
    /**
     * Library-defined codes run from 500000 to 500009; the underscore is only a digit separator,
     * so 50_0007 is 500007.
     */
    public static final AdError UNKNOWN_ERROR = new AdError(50_0000, "unknown error");
    public static final AdError NETWORK_ERROR = new AdError(50_0001, "network error");
    public static final AdError NOT_SUPPORT_ERROR = new AdError(50_0002, "not support");
    public static final AdError FILL_DATA_ERROR = new AdError(50_0003, "fill data error");

    public static final AdError INVALID_AD_ERROR = new AdError(50_0004, "invalid ad , call loadAd");
    public static final AdError AD_SHOWN = new AdError(50_0005, "Ad is showing");
    public static final AdError AD_NOT_READY = new AdError(50_0006, "ad not ready");
    public static final AdError AD_INTERRUPT_BECAUSE_INTERVAL_TIME = new AdError(50_0007, "ad interrupt because interval time");
    public static final AdError AD_ITEM_NULL = new AdError(50_0008, "ad item is null");
    public static final AdError AD_CONTAINER_NULL = new AdError(50_0009, "ad container is null");

    private int code;

    private String errorMessage;

    /**
     * Set only by the single-argument constructor; stays null for the predefined and code-based
     * errors.
     */
    private String adPlatformErrorMessage;

    public AdError(int code, String errorMessage) {
        // A null or empty message becomes "unknown error", so getErrorMessage never returns null
        // or empty.
        this.errorMessage = TextUtils.isEmpty(errorMessage) ? "unknown error" : errorMessage;
        this.code = code;
    }

    public AdError(String adPlatformErrorMessage) {
        // Platform errors share code -1 and the fixed message "adPlatform error"; the platform's
        // text is kept in its own field.
        this(-1, "adPlatform error");
        this.adPlatformErrorMessage = adPlatformErrorMessage;
    }

    public int getCode() {
        return code;
    }


    public String getErrorMessage() {
        return errorMessage;
    }

    public String getAdPlatformErrorMessage() {
        return adPlatformErrorMessage;
    }

    @Override
    public String toString() {
        return "AdError{" +
                "code=" + code +
                ", errorMessage='" + errorMessage + '\'' +
                ", adPlatformErrorMessage='" + adPlatformErrorMessage + '\'' +
                '}';
    }
}

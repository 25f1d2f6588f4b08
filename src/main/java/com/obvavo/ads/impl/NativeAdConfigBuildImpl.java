/*
 * Gathers a native ad listener and its placement settings through chained setters; build then
 * returns the same instance as the load config, read back through plain getters. Proportions,
 * layout params, the ctaDirection value and the misTouch flag are stored exactly as passed, with
 * no range checks, so whatever reads the config decides what the values mean.
 */
package com.obvavo.ads.impl;

import android.widget.FrameLayout;

import com.obvavo.ads.NativeAd.NativeAdConfigBuilder;
import com.obvavo.ads.NativeAd.NativeLoadAdConf;
import com.obvavo.ads.listen.NativeAdListener;
import com.obvavo.core.tool.ObjEmptySafety;

public class NativeAdConfigBuildImpl implements NativeAdConfigBuilder,NativeLoadAdConf {

    private final ObjEmptySafety<NativeAdListener> mNativeAdListenerSafety;
    /**
     * Until its setter is called, each proportion reads 0f, layoutParams reads null, ctaDirection
     * reads 0 and misTouch reads false, the Java field defaults.
     */
    private float marginTopProportion;
    private FrameLayout.LayoutParams layoutParams;
    private float marginLeftProportion;
    private float widthProportion;
    private float heightProportion;
    private int ctaDirection;
    private boolean misTouch;

    public NativeAdConfigBuildImpl(){
        mNativeAdListenerSafety = ObjEmptySafety.createEmpty();
    }

    @Override
    public NativeAdConfigBuilder setAdListener(NativeAdListener listener) {
        mNativeAdListenerSafety.set(listener);
        return this;
    }

    @Override
    public NativeAdConfigBuilder setMarginTopProportion(float marginTopProportion) {
        this.marginTopProportion = marginTopProportion;
        return this;
    }

    @Override
    public NativeAdConfigBuilder setMarginLeftProportion(float marginLeftProportion) {
        this.marginLeftProportion = marginLeftProportion;
        return this;
    }

    @Override
    public NativeAdConfigBuilder setLayoutParams(FrameLayout.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
        return this;
    }

    @Override
    public NativeAdConfigBuilder setCtaDirection(int ctaDirection) {
        this.ctaDirection = ctaDirection;
        return this;
    }

    @Override
    public NativeAdConfigBuilder setWidthProportion(float widthProportion) {
        this.widthProportion = widthProportion;
        return this;
    }

    @Override
    public NativeAdConfigBuilder setHeightProportion(float heightProportion) {
        this.heightProportion = heightProportion;
        return this;
    }

    @Override
    public NativeAdConfigBuilder dependingOnMisTouch(boolean misTouch) {
        this.misTouch = misTouch;
        return this;
    }

    public ObjEmptySafety<NativeAdListener> getNativeAdListenerSafety() {
        return mNativeAdListenerSafety;
    }

    public float getMarginTopProportion() {
        return marginTopProportion;
    }

    public FrameLayout.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    public float getMarginLeftProportion() {
        return marginLeftProportion;
    }

    public float getWidthProportion() {
        return widthProportion;
    }

    public float getHeightProportion() {
        return heightProportion;
    }

    public int getCtaDirection() {
        return ctaDirection;
    }

    public boolean misTouch() {
        return misTouch;
    }

    @Override
    public NativeLoadAdConf build() {
        return this;
    }
}

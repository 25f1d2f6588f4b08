/*
 * Gathers the splash ad listener through a chained builder; build returns the same instance as the
 * load config, so both share one listener holder.
 */
package com.obvavo.ads.impl;

import com.obvavo.ads.SplashAd.SplashAdConfigBuilder;
import com.obvavo.ads.SplashAd.SplashLoadAdConf;
import com.obvavo.ads.listen.SplashAdListener;
import com.obvavo.core.tool.ObjEmptySafety;

public class SplashAdConfigBuilderImpl implements SplashAdConfigBuilder,SplashLoadAdConf {

    private final ObjEmptySafety<SplashAdListener> mSplashAdListenerSafety;

    public SplashAdConfigBuilderImpl(){
        this.mSplashAdListenerSafety = ObjEmptySafety.createEmpty();
    }

    @Override
    public SplashAdConfigBuilder setAdListener(SplashAdListener listener) {
        mSplashAdListenerSafety.set(listener);
        return this;
    }

    /**
     * Returns the holder itself rather than the listener, so callers see whatever setAdListener
     * stored last.
     */
    public ObjEmptySafety<SplashAdListener> getSplashAdListenerSafety() {
        return mSplashAdListenerSafety;
    }

    @Override
    public SplashLoadAdConf build() {
        return this;
    }
}

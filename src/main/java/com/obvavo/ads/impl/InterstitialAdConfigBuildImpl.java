/*
 * Gathers the interstitial ad listener through a chained builder; build returns the same instance,
 * now typed as the load config, so nothing is copied.
 */
package com.obvavo.ads.impl;

import com.obvavo.ads.InterstitialAd.InterstitialAdConfigBuilder;
import com.obvavo.ads.InterstitialAd.InterstitialLoadAdConf;
import com.obvavo.ads.listen.InterstitialAdListener;
import com.obvavo.core.tool.ObjEmptySafety;

public class InterstitialAdConfigBuildImpl implements InterstitialAdConfigBuilder, InterstitialLoadAdConf {

    private final ObjEmptySafety<InterstitialAdListener> mInterstitialAdListenerSafety;

    public InterstitialAdConfigBuildImpl(){
        this.mInterstitialAdListenerSafety = ObjEmptySafety.createEmpty();
    }

    @Override
    public InterstitialAdConfigBuilder setAdListener(InterstitialAdListener listener) {
        mInterstitialAdListenerSafety.set(listener);
        return this;
    }

    @Override
    public ObjEmptySafety<InterstitialAdListener> getAdListenerSafety(){
        return mInterstitialAdListenerSafety;
    }

    @Override
    public InterstitialLoadAdConf build() {
        return this;
    }
}

/*
 * Gathers the banner ad listener through a fluent builder; build returns this same object as the
 * config, so builder and config share one listener holder.
 */
package com.obvavo.ads.impl;

import com.obvavo.ads.BannerAd.BannerAdConf;
import com.obvavo.ads.BannerAd.BannerAdConfigBuilder;
import com.obvavo.ads.listen.BannerAdListener;
import com.obvavo.core.tool.ObjEmptySafety;

public class BannerAdConfigBuildImpl implements BannerAdConfigBuilder, BannerAdConf{

    private final ObjEmptySafety<BannerAdListener> mAdListener;

    public BannerAdConfigBuildImpl(){
        mAdListener = ObjEmptySafety.createEmpty();
    }

    @Override
    public BannerAdConfigBuilder setAdListener(BannerAdListener listener) {
        mAdListener.set(listener);
        return this;
    }

    public ObjEmptySafety<BannerAdListener> getAdListenerSafety(){
        return mAdListener;
    }

    @Override
    public BannerAdConf build() {
        return this;
    }
}

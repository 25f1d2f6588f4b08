/*
 * Gathers the floating icon ad listener through a chained builder whose build hands back the
 * object itself as the load config.
 */
package com.obvavo.ads.impl;

import com.obvavo.ads.FloatIconAd.FloatIconAdConfigBuilder;
import com.obvavo.ads.FloatIconAd.FloatIconLoadAdConf;
import com.obvavo.ads.listen.FloatIconAdListener;
import com.obvavo.core.tool.ObjEmptySafety;

public class FloatIconAdConfigBuildImpl implements FloatIconAdConfigBuilder, FloatIconLoadAdConf {

    /**
     * Final and created once in the constructor, so every getAdListenerSafety call returns the
     * same holder that setAdListener fills.
     */
    private final ObjEmptySafety<FloatIconAdListener> mFloatIconAdListenerSafety;

    public FloatIconAdConfigBuildImpl(){
        this.mFloatIconAdListenerSafety = ObjEmptySafety.createEmpty();
    }

    @Override
    public FloatIconAdConfigBuilder setAdListener(FloatIconAdListener listener) {
        mFloatIconAdListenerSafety.set(listener);
        return this;
    }

    @Override
    public ObjEmptySafety<FloatIconAdListener> getAdListenerSafety(){
        return mFloatIconAdListenerSafety;
    }

    @Override
    public FloatIconLoadAdConf build() {
        return this;
    }
}

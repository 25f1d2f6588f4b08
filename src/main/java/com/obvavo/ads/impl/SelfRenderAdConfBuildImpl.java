/*
 * Gathers two independent listeners for a self-rendered ad, one for ad events and one for media
 * video events, through a chained builder; build returns the same instance as the load config.
 */
package com.obvavo.ads.impl;

import com.obvavo.ads.SelfRenderBase.SelfRenderAdConfBuilder;
import com.obvavo.ads.SelfRenderBase.SelfRenderLoadAdConf;
import com.obvavo.ads.SelfRenderBase.SelfRenderMediaVideoListener;
import com.obvavo.ads.listen.SelfRenderListener;
import com.obvavo.core.tool.ObjEmptySafety;

public class SelfRenderAdConfBuildImpl implements SelfRenderAdConfBuilder,SelfRenderLoadAdConf {

    /**
     * Each holder is assigned only in the constructor and is not final; either listener may be set
     * or left unset without affecting the other.
     */
    private ObjEmptySafety<SelfRenderListener> selfRenderListenerObjEmptySafety;
    private ObjEmptySafety<SelfRenderMediaVideoListener> selfRenderMediaVideoListenerObjEmptySafety;

    public SelfRenderAdConfBuildImpl(){
        selfRenderListenerObjEmptySafety = ObjEmptySafety.createEmpty();
        selfRenderMediaVideoListenerObjEmptySafety = ObjEmptySafety.createEmpty();
    }

    @Override
    public SelfRenderAdConfBuilder setAdListener(SelfRenderListener listener) {
        selfRenderListenerObjEmptySafety.set(listener);
        return this;
    }

    @Override
    public SelfRenderAdConfBuilder setMediaVideoListener(SelfRenderMediaVideoListener listener) {
        selfRenderMediaVideoListenerObjEmptySafety.set(listener);
        return this;
    }

    public ObjEmptySafety<SelfRenderListener> getListenerSafety(){
        return selfRenderListenerObjEmptySafety;
    }

    public ObjEmptySafety<SelfRenderMediaVideoListener> getMediaVideoListenerSafety() {
        return selfRenderMediaVideoListenerObjEmptySafety;
    }

    @Override
    public SelfRenderLoadAdConf build() {
        return this;
    }
}

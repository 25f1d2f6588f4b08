/*
 * Stands in for a self-rendered ad: loadAd and destroyAd send NOT_SUPPORT_ERROR with the wrapped
 * SelfRenderAd to the listener on the load config, isReady is always false, and getSelfRenderData
 * hands out an empty holder instead of ad data.
 */
package com.obvavo.ads.fail;

import android.app.Activity;

import com.obvavo.ads.AdSafety;
import com.obvavo.ads.AdType;
import com.obvavo.ads.SelfRenderAd;
import com.obvavo.ads.SelfRenderBase;
import com.obvavo.ads.api.SelfRenderAdApi;
import com.obvavo.ads.core.AdError;
import com.obvavo.ads.impl.SelfRenderAdConfBuildImpl;
import com.obvavo.core.tool.MapWrapper;
import com.obvavo.core.tool.ObjEmptySafety;

public class FailSelfRenderAdApiImpl extends AdSafety<SelfRenderAd, SelfRenderAdConfBuildImpl, Object, Object> implements SelfRenderAdApi {

    /**
     * Created empty once per instance and never filled, so every getSelfRenderData call returns
     * this same empty holder.
     */
    private final ObjEmptySafety<SelfRenderBase.SelfRenderData> selfRenderDataObjEmptySafety = ObjEmptySafety.createEmpty();


    public FailSelfRenderAdApiImpl(Activity activity, MapWrapper mapWrapper, SelfRenderAd selfRenderAd) {
        super(activity, mapWrapper, selfRenderAd, new SelfRenderAdConfBuildImpl());
    }

    @Override
    public void loadAd() {
        // With no listener set on the config from buildLoadAdConf, ifPresent skips the callback.
        this.mObvavoLoadAdConf.getListenerSafety().ifPresent(selfRenderListener -> selfRenderListener.onError(this.mObvavoAd, AdError.NOT_SUPPORT_ERROR));
    }

    @Override
    public void destroyAd() {
        this.mObvavoLoadAdConf.getListenerSafety().ifPresent(selfRenderListener -> selfRenderListener.onError(this.mObvavoAd, AdError.NOT_SUPPORT_ERROR));
    }

    @Override
    public String getPlacementId() {
        return mapWrapper.opt("ad_placement_id", "");
    }

    @Override
    public AdType getAdType() {
        // Null when the map has no adType entry.
        return this.mapWrapper.opt("adType", null);
    }

    @Override
    public SelfRenderBase.SelfRenderAdConfBuilder buildLoadAdConf() {
        return this.mObvavoLoadAdConf;
    }

    @Override
    public ObjEmptySafety<SelfRenderBase.SelfRenderData> getSelfRenderData() {
        return selfRenderDataObjEmptySafety;
    }

    @Override
    public boolean isReady() {
        return false;
    }


}

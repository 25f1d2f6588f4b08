/*
 * Stands in for a floating icon ad: loadAd, showAd, closeAd and destroyAd each send
 * NOT_SUPPORT_ERROR with the wrapped FloatIconAd to the listener on the load config, while isReady
 * and isShow are always false. Placement id and ad type are read from the MapWrapper passed in at
 * construction.
 */
package com.obvavo.ads.fail;

import android.app.Activity;

import com.obvavo.ads.AdSafety;
import com.obvavo.ads.AdType;
import com.obvavo.ads.FloatIconAd;
import com.obvavo.ads.api.FloatIconApi;
import com.obvavo.ads.core.AdError;
import com.obvavo.ads.impl.FloatIconAdConfigBuildImpl;
import com.obvavo.core.tool.MapWrapper;

public class FailFloatIconAdApiImpl extends AdSafety<FloatIconAd, FloatIconAdConfigBuildImpl, Object, Object> implements FloatIconApi {

    public FailFloatIconAdApiImpl(Activity activity, MapWrapper mapWrapper, FloatIconAd floatIconAd) {
        super(activity, mapWrapper, floatIconAd, new FloatIconAdConfigBuildImpl());
    }

    @Override
    public void loadAd() {
        mObvavoLoadAdConf.getAdListenerSafety().ifPresent(floatIconAdListener -> floatIconAdListener.onError(mObvavoAd, AdError.NOT_SUPPORT_ERROR));
    }

    @Override
    public void destroyAd() {
        // Destroy releases nothing and reports the same error, so cleanup calls also reach
        // onError.
        mObvavoLoadAdConf.getAdListenerSafety().ifPresent(floatIconAdListener -> floatIconAdListener.onError(mObvavoAd, AdError.NOT_SUPPORT_ERROR));
    }

    @Override
    public String getPlacementId() {
        // Falls back to an empty string when ad_placement_id is missing.
        return this.mapWrapper.opt("ad_placement_id", "");
    }

    @Override
    public AdType getAdType() {
        return this.mapWrapper.opt("adType", null);
    }

    @Override
    public void showAd() {
        mObvavoLoadAdConf.getAdListenerSafety().ifPresent(floatIconAdListener -> floatIconAdListener.onError(mObvavoAd, AdError.NOT_SUPPORT_ERROR));
    }

    @Override
    public void closeAd() {
        mObvavoLoadAdConf.getAdListenerSafety().ifPresent(floatIconAdListener -> floatIconAdListener.onError(mObvavoAd, AdError.NOT_SUPPORT_ERROR));
    }

    @Override
    public FloatIconAd.FloatIconAdConfigBuilder buildLoadAdConf() {
        // Returns the same builder the error paths read; a listener set here is the one later
        // calls report to.
        return this.mObvavoLoadAdConf;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean isShow() {
        return false;
    }
}

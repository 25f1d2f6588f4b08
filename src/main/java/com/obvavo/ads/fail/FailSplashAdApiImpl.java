/*
 * Stands in for a splash ad: loadAd in both forms and destroyAd send NOT_SUPPORT_ERROR with the
 * wrapped SplashAd to the splash listener on the load config, and isReady is always false.
 */
package com.obvavo.ads.fail;

import android.app.Activity;

import com.obvavo.ads.Ad;
import com.obvavo.ads.AdSafety;
import com.obvavo.ads.AdType;
import com.obvavo.ads.SplashAd;
import com.obvavo.ads.api.SplashAdApi;
import com.obvavo.ads.core.AdError;
import com.obvavo.ads.impl.SplashAdConfigBuilderImpl;
import com.obvavo.core.tool.MapWrapper;

public class FailSplashAdApiImpl extends AdSafety<SplashAd, SplashAdConfigBuilderImpl, Object, Object> implements SplashAdApi {

    public FailSplashAdApiImpl(Activity activity, MapWrapper mapWrapper, SplashAd ad) {
        super(activity, mapWrapper, ad, new SplashAdConfigBuilderImpl());
    }

    @Override
    public void loadAd() {
        // The listener is looked up at call time through getSplashAdListenerSafety; if none was
        // set via buildLoadAdConf, nothing happens.
        this.mObvavoLoadAdConf.getSplashAdListenerSafety().ifPresent(splashAdListener -> splashAdListener.onError(mObvavoAd, AdError.NOT_SUPPORT_ERROR));
    }

    @Override
    public void destroyAd() {
        this.mObvavoLoadAdConf.getSplashAdListenerSafety().ifPresent(splashAdListener -> splashAdListener.onError(mObvavoAd, AdError.NOT_SUPPORT_ERROR));
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public String getPlacementId() {
        // Empty string when ad_placement_id is missing.
        return this.mapWrapper.opt("ad_placement_id", "");
    }

    @Override
    public AdType getAdType() {
        // Null when the map has no adType entry.
        return this.mapWrapper.opt("adType", null);
    }

    @Override
    public void loadAd(Ad.LoadAdConf loadAdConf) {
        // The passed loadAdConf is ignored in favour of the internal config.
        this.mObvavoLoadAdConf.getSplashAdListenerSafety().ifPresent(splashAdListener -> splashAdListener.onError(mObvavoAd, AdError.NOT_SUPPORT_ERROR));
    }

    @Override
    public SplashAd.SplashAdConfigBuilder buildLoadAdConf() {
        return this.mObvavoLoadAdConf;
    }
}

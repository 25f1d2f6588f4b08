/*
 * Stands in for an interstitial ad: loadAd in both forms, showAd and destroyAd each send
 * NOT_SUPPORT_ERROR with the wrapped InterstitialAd to the listener on the load config, and
 * isReady and isShow are always false. It also exposes the Activity and MapWrapper given at
 * construction, which are kept by the AdSafety base class.
 */
package com.obvavo.ads.fail;

import android.app.Activity;

import com.obvavo.ads.Ad;
import com.obvavo.ads.AdSafety;
import com.obvavo.ads.AdType;
import com.obvavo.ads.InterstitialAd;
import com.obvavo.ads.api.InterstitialAdApi;
import com.obvavo.ads.core.AdError;
import com.obvavo.ads.impl.InterstitialAdConfigBuildImpl;
import com.obvavo.core.tool.MapWrapper;

public class FailIntersAdApiImpl extends AdSafety<InterstitialAd, InterstitialAdConfigBuildImpl, Object, Object> implements InterstitialAdApi{


    public FailIntersAdApiImpl(Activity context, MapWrapper mapWrapper, InterstitialAd ad) {
        super(context, mapWrapper, ad, new InterstitialAdConfigBuildImpl());
    }

    @Override
    public void loadAd() {
        // When no listener was set on the config returned by buildLoadAdConf, ifPresent skips the
        // callback and nothing happens.
        this.mObvavoLoadAdConf.getAdListenerSafety().ifPresent(interstitialAdListener -> interstitialAdListener.onError(mObvavoAd, AdError.NOT_SUPPORT_ERROR));
    }

    @Override
    public void destroyAd() {
        this.mObvavoLoadAdConf.getAdListenerSafety().ifPresent(interstitialAdListener -> interstitialAdListener.onError(mObvavoAd, AdError.NOT_SUPPORT_ERROR));
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public String getPlacementId() {
        return this.mapWrapper.opt("ad_placement_id", "");
    }

    @Override
    public AdType getAdType() {
        // Returns null when the map has no adType entry, so callers need a null check.
        return this.mapWrapper.opt("adType", null);
    }

    @Override
    public void showAd() {
        this.mObvavoLoadAdConf.getAdListenerSafety().ifPresent(interstitialAdListener -> interstitialAdListener.onError(mObvavoAd, AdError.NOT_SUPPORT_ERROR));
    }

    @Override
    public boolean isShow() {
        return false;
    }

    @Override
    public void loadAd(Ad.LoadAdConf loadAdConf) {
        // The loadAdConf argument is not read; the listener comes from the internal config.
        this.mObvavoLoadAdConf.getAdListenerSafety().ifPresent(interstitialAdListener -> interstitialAdListener.onError(mObvavoAd, AdError.NOT_SUPPORT_ERROR));
    }

    @Override
    public Activity getActivity() {
        return this.mActivityContext;
    }

    @Override
    public MapWrapper getMapWrapper() {
        return this.mapWrapper;
    }

    @Override
    public InterstitialAd.InterstitialAdConfigBuilder buildLoadAdConf() {
        return mObvavoLoadAdConf;
    }
}

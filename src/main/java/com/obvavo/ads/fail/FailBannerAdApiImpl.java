/*
 * Stands in for a banner ad: every action method sends NOT_SUPPORT_ERROR with the wrapped BannerAd
 * to the listener held by the shared load config, and isReady is always false. A listener must be
 * set through buildLoadAdConf before loadAd for the error to be seen.
 */
package com.obvavo.ads.fail;

import android.app.Activity;

import com.obvavo.ads.Ad;
import com.obvavo.ads.AdSafety;
import com.obvavo.ads.AdType;
import com.obvavo.ads.BannerAd;
import com.obvavo.ads.api.BannerAdApi;
import com.obvavo.ads.core.AdError;
import com.obvavo.ads.impl.BannerAdConfigBuildImpl;
import com.obvavo.core.tool.MapWrapper;

public class FailBannerAdApiImpl extends AdSafety<BannerAd, BannerAdConfigBuildImpl, Object, Object> implements BannerAdApi {


    public FailBannerAdApiImpl(Activity context, MapWrapper mapWrapper, BannerAd ad) {
        super(context, mapWrapper, ad, new BannerAdConfigBuildImpl());
    }

    @Override
    public void loadAd() {
        // ifPresent skips the callback when no listener has been set, so the call then does
        // nothing.
        mObvavoLoadAdConf.getAdListenerSafety().ifPresent(bannerAdListener -> bannerAdListener.onError(mObvavoAd, AdError.NOT_SUPPORT_ERROR));
    }

    @Override
    public void destroyAd() {
        mObvavoLoadAdConf.getAdListenerSafety().ifPresent(bannerAdListener -> bannerAdListener.onError(mObvavoAd, AdError.NOT_SUPPORT_ERROR));
    }

    @Override
    public String getPlacementId() {
        return this.mapWrapper.opt("ad_placement_id", "");
    }

    @Override
    public AdType getAdType() {
        // Null when the map has no adType entry.
        return this.mapWrapper.opt("adType", null);
    }

    @Override
    public BannerAd.BannerAdConfigBuilder buildLoadAdConf() {
        return this.mObvavoLoadAdConf;
    }

    @Override
    public void loadAd(Ad.LoadAdConf loadAdConf) {
        // The passed loadAdConf is ignored; the error goes to the listener on the internal config.
        mObvavoLoadAdConf.getAdListenerSafety().ifPresent(bannerAdListener -> bannerAdListener.onError(mObvavoAd, AdError.NOT_SUPPORT_ERROR));
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void closeAd() {
        mObvavoLoadAdConf.getAdListenerSafety().ifPresent(bannerAdListener -> bannerAdListener.onError(mObvavoAd, AdError.NOT_SUPPORT_ERROR));
    }
}

/*
 * Stands in for a native ad: loadAd in both forms, showAd, closeAd and destroyAd each send
 * NOT_SUPPORT_ERROR with the wrapped NativeAd to the native listener on the load config, and
 * isReady and isShow are always false. The listener is read at call time, so it must be set
 * through buildLoadAdConf before these calls to be notified.
 */
package com.obvavo.ads.fail;

import android.app.Activity;

import com.obvavo.ads.Ad;
import com.obvavo.ads.AdSafety;
import com.obvavo.ads.AdType;
import com.obvavo.ads.NativeAd;
import com.obvavo.ads.api.NativeAdApi;
import com.obvavo.ads.core.AdError;
import com.obvavo.ads.impl.NativeAdConfigBuildImpl;
import com.obvavo.core.tool.MapWrapper;

public class FailNativeAdApiImpl extends AdSafety<NativeAd, NativeAdConfigBuildImpl, Object, Object> implements NativeAdApi {


    public FailNativeAdApiImpl(Activity activity, MapWrapper mapWrapper, NativeAd ad) {
        super(activity, mapWrapper, ad, new NativeAdConfigBuildImpl());
    }

    @Override
    public void loadAd() {
        // Uses getNativeAdListenerSafety, not the generic listener accessor the banner stub uses;
        // with no listener present the call is a no-op.
        this.mObvavoLoadAdConf.getNativeAdListenerSafety().ifPresent(nativeAdListener -> nativeAdListener.onError(mObvavoAd, AdError.NOT_SUPPORT_ERROR));
    }

    @Override
    public void destroyAd() {
        this.mObvavoLoadAdConf.getNativeAdListenerSafety().ifPresent(nativeAdListener -> nativeAdListener.onError(mObvavoAd, AdError.NOT_SUPPORT_ERROR));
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
        // Null when the map holds no adType entry.
        return this.mapWrapper.opt("adType", null);
    }

    @Override
    public void showAd() {
        this.mObvavoLoadAdConf.getNativeAdListenerSafety().ifPresent(nativeAdListener -> nativeAdListener.onError(mObvavoAd, AdError.NOT_SUPPORT_ERROR));
    }

    @Override
    public boolean isShow() {
        return false;
    }

    @Override
    public void closeAd() {
        this.mObvavoLoadAdConf.getNativeAdListenerSafety().ifPresent(nativeAdListener -> nativeAdListener.onError(mObvavoAd, AdError.NOT_SUPPORT_ERROR));
    }

    @Override
    public void loadAd(Ad.LoadAdConf loadAdConf) {
        // The loadAdConf argument is ignored; the internal config's listener is used.
        this.mObvavoLoadAdConf.getNativeAdListenerSafety().ifPresent(nativeAdListener -> nativeAdListener.onError(mObvavoAd, AdError.NOT_SUPPORT_ERROR));
    }

    @Override
    public NativeAd.NativeAdConfigBuilder buildLoadAdConf() {
        return this.mObvavoLoadAdConf;
    }

}

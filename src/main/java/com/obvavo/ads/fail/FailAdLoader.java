/*
 * Provides an ad loader that reports initialization failure and whose seven create methods each
 * return a new matching Fail*AdApiImpl built from the same Activity, MapWrapper and ad arguments.
 * Those objects answer their load, show, close and destroy calls, where they have them, by sending
 * NOT_SUPPORT_ERROR to the listener on their load config, and they always report not ready, so
 * callers get an error callback rather than an ad.
 */
package com.obvavo.ads.fail;

import android.app.Activity;
import android.content.Context;

import com.obvavo.ads.AdType;
import com.obvavo.ads.BannerAd;
import com.obvavo.ads.FloatIconAd;
import com.obvavo.ads.InterstitialAd;
import com.obvavo.ads.NativeAd;
import com.obvavo.ads.RewardVideoAd;
import com.obvavo.ads.SelfRenderAd;
import com.obvavo.ads.SplashAd;
import com.obvavo.ads.api.BannerAdApi;
import com.obvavo.ads.api.FloatIconApi;
import com.obvavo.ads.api.InterstitialAdApi;
import com.obvavo.ads.api.NativeAdApi;
import com.obvavo.ads.api.RewardVideoAdApi;
import com.obvavo.ads.api.SelfRenderAdApi;
import com.obvavo.ads.api.SplashAdApi;
import com.obvavo.ads.core.AdLoader;
import com.obvavo.core.tool.MapWrapper;

public class FailAdLoader implements AdLoader {

    @Override
    public boolean init(Context context, MapWrapper mapWrapper) {
        // Returns false without using context or mapWrapper, so any caller checking the result
        // treats this loader as not initialized.
        return false;
    }

    @Override
    public int readAdMaximumEffectiveShowCount(AdType adType) {
        // The same value of 1 for every ad type; adType is not read.
        return 1;
    }

    @Override
    public BannerAdApi createBannerAdApi(Activity context, MapWrapper mapWrapper, BannerAd ad) {
        // A fresh stub is built on every call; nothing is cached.
        return new FailBannerAdApiImpl(context, mapWrapper, ad);
    }

    @Override
    public InterstitialAdApi createInterstitialAdApi(Activity context, MapWrapper mapWrapper, InterstitialAd ad) {
        return new FailIntersAdApiImpl(context, mapWrapper, ad);
    }

    @Override
    public SplashAdApi createSplashAdApi(Activity context, MapWrapper mapWrapper, SplashAd ad) {
        return new FailSplashAdApiImpl(context, mapWrapper, ad);
    }

    @Override
    public RewardVideoAdApi createRewardVideoAdApi(Activity context, MapWrapper mapWrapper, RewardVideoAd ad) {
        return new FailRewardAdApiImpl(context, mapWrapper, ad);
    }

    @Override
    public NativeAdApi createNativeAdApi(Activity context, MapWrapper mapWrapper, NativeAd ad) {
        return new FailNativeAdApiImpl(context, mapWrapper, ad);
    }

    @Override
    public SelfRenderAdApi createSelfRenderAdApi(Activity context, MapWrapper mapWrapper, SelfRenderAd ad) {
        return new FailSelfRenderAdApiImpl(context, mapWrapper, ad);
    }

    @Override
    public FloatIconApi createFloatIconAdApi(Activity activity, MapWrapper mapWrapper, FloatIconAd ad) {
        return new FailFloatIconAdApiImpl(activity,mapWrapper,ad);
    }
}

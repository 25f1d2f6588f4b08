/*
 * Picks an ad implementation for each ad type from the AdStyle in the params. Banner, float icon
 * and native interstitial requests switch on the style and fall back to V1 when the style is
 * absent or unlisted; native requests fall back to V20 instead. A plain interstitial or
 * interstitial video request gets its own dialog class whatever the style, as reward video and
 * self-render requests do. Splash always gets the V1 class. In this stub init only logs the app ad
 * id and the debug flag and returns true, and the maximum effective show count is 1 for every ad
 * type.
 */
package com.standin.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.obvavo.ads.AdStyle;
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
import com.obvavo.ads.expand.NativeBannerV1Impl;
import com.obvavo.ads.expand.NativeBannerV30Impl;
import com.obvavo.ads.expand.NativeBannerV31Impl;
import com.obvavo.ads.expand.NativeExpressV20Impl;
import com.obvavo.ads.expand.NativeExpressV21Impl;
import com.obvavo.ads.expand.NativeExpressV22Impl;
import com.obvavo.ads.expand.NativeExpressV40Impl;
import com.obvavo.ads.expand.NativeFloatMSImpl;
import com.obvavo.ads.expand.NativeFloatV1Impl;
import com.obvavo.ads.expand.NativeFloatV2Impl;
import com.obvavo.ads.expand.NativeFloatV3Impl;
import com.obvavo.ads.expand.NativeFloatV40Impl;
import com.obvavo.ads.expand.NativeFloatV4Impl;
import com.obvavo.ads.expand.NativeIntersMS2Impl;
import com.obvavo.ads.expand.NativeIntersMSImpl;
import com.obvavo.ads.expand.NativeIntersV10Impl;
import com.obvavo.ads.expand.NativeIntersV11Impl;
import com.obvavo.ads.expand.NativeIntersV12Impl;
import com.obvavo.ads.expand.NativeIntersV13Impl;
import com.obvavo.ads.expand.NativeIntersV15Impl;
import com.obvavo.ads.expand.NativeIntersV16Impl;
import com.obvavo.ads.expand.NativeIntersV1Impl;
import com.obvavo.ads.expand.NativeIntersV2Impl;
import com.obvavo.ads.expand.NativeIntersV3Impl;
import com.obvavo.ads.expand.NativeIntersV4Impl;
import com.obvavo.ads.expand.NativeSplashV1Impl;
import com.obvavo.core.tool.MapWrapper;

/**
 * Stand-in ad platform (ad services are not rebuilt), named by the ly_ad_loader_class_name
 * meta-data. Self-render ads deliver plain material made here; banner, native, splash, float icon
 * and native interstitial ads are the SDK's own expand classes on top of them, picked by the
 * params' AdStyle (no style gives the first version). Plain interstitials and reward videos are a
 * full-screen dialog.
 */
public class StandInAdLoader implements AdLoader {

    @Override
    public boolean init(Context context, MapWrapper parameter) {
        Log.i("StandInAdLoader", "init appAdId = " + parameter.opt("appAdId", "") + " debug = " + parameter.opt("ad_placement_debug_flag", false));
        return true;
    }

    @Override
    public int readAdMaximumEffectiveShowCount(AdType adType) {
        return 1;
    }

    private static AdStyle style(MapWrapper params) {
        return params.opt("adStyle", AdStyle.V1);
    }

    @Override
    @SupportAdType(types = {AdType.NATIVE_BANNER_AD, AdType.BANNER_AD})
    @SupportAdStyle(styles = {AdStyle.V1, AdStyle.V30, AdStyle.V31})
    public BannerAdApi createBannerAdApi(Activity activity, MapWrapper adIDs, BannerAd bannerAd) {
        switch (style(adIDs)) {
            case V30:
                return new NativeBannerV30Impl(activity, adIDs, bannerAd);
            case V31:
                return new NativeBannerV31Impl(activity, adIDs, bannerAd);
            default:
                return new NativeBannerV1Impl(activity, adIDs, bannerAd);
        }
    }

    @Override
    @SupportAdType(types = {AdType.FLOAT_ICON_AD})
    @SupportAdStyle(styles = {AdStyle.V1, AdStyle.V2, AdStyle.V3, AdStyle.V4, AdStyle.V40, AdStyle.MS})
    public FloatIconApi createFloatIconAdApi(Activity activity, MapWrapper adIDs, FloatIconAd floatIconAd) {
        switch (style(adIDs)) {
            case V2:
                return new NativeFloatV2Impl(activity, adIDs, floatIconAd);
            case V3:
                return new NativeFloatV3Impl(activity, adIDs, floatIconAd);
            case V4:
                return new NativeFloatV4Impl(activity, adIDs, floatIconAd);
            case V40:
                return new NativeFloatV40Impl(activity, adIDs, floatIconAd);
            case MS:
                return new NativeFloatMSImpl(activity, adIDs, floatIconAd);
            default:
                return new NativeFloatV1Impl(activity, adIDs, floatIconAd);
        }
    }

    @Override
    @SupportAdType(types = {AdType.INTERSTITIAL_AD, AdType.INTERSTITIAL_VIDEO_AD, AdType.NATIVE_INTERS_AD,
            AdType.NATIVE_INTERS_VIDEO_AD, AdType.NATIVE_TEMPLATE_INTERS_AD})
    @SupportAdStyle(styles = {AdStyle.V1, AdStyle.V2, AdStyle.V3, AdStyle.V4, AdStyle.MS, AdStyle.V10, AdStyle.V11,
            AdStyle.V12, AdStyle.V13, AdStyle.V15, AdStyle.V16, AdStyle.MS2})
    public InterstitialAdApi createInterstitialAdApi(Activity activity, MapWrapper adIDs, InterstitialAd interstitialAd) {
        AdType adType = adIDs.opt("adType", AdType.NATIVE_INTERS_AD);
        if (adType == AdType.INTERSTITIAL_AD || adType == AdType.INTERSTITIAL_VIDEO_AD) {
            return new StandInInterstitialAdApi(activity, adIDs, interstitialAd);
        }
        switch (style(adIDs)) {
            case V2:
                return new NativeIntersV2Impl(activity, adIDs, interstitialAd);
            case V3:
                return new NativeIntersV3Impl(activity, adIDs, interstitialAd);
            case V4:
                return new NativeIntersV4Impl(activity, adIDs, interstitialAd);
            case MS:
                return new NativeIntersMSImpl(activity, adIDs, interstitialAd);
            case V10:
                return new NativeIntersV10Impl(activity, adIDs, interstitialAd);
            case V11:
                return new NativeIntersV11Impl(activity, adIDs, interstitialAd);
            case V12:
                return new NativeIntersV12Impl(activity, adIDs, interstitialAd);
            case V13:
                return new NativeIntersV13Impl(activity, adIDs, interstitialAd);
            case V15:
                return new NativeIntersV15Impl(activity, adIDs, interstitialAd);
            case V16:
                return new NativeIntersV16Impl(activity, adIDs, interstitialAd);
            case MS2:
                return new NativeIntersMS2Impl(activity, adIDs, interstitialAd);
            default:
                return new NativeIntersV1Impl(activity, adIDs, interstitialAd);
        }
    }

    @Override
    @SupportAdType(types = {AdType.NATIVE_AD, AdType.NATIVE_VIDEO_AD})
    @SupportAdStyle(styles = {AdStyle.V20, AdStyle.V21, AdStyle.V22, AdStyle.V40})
    public NativeAdApi createNativeAdApi(Activity activity, MapWrapper adIDs, NativeAd nativeAd) {
        switch (adIDs.opt("adStyle", AdStyle.V20)) {
            case V21:
                return new NativeExpressV21Impl(activity, adIDs, nativeAd);
            case V22:
                return new NativeExpressV22Impl(activity, adIDs, nativeAd);
            case V40:
                return new NativeExpressV40Impl(activity, adIDs, nativeAd);
            default:
                return new NativeExpressV20Impl(activity, adIDs, nativeAd);
        }
    }

    @Override
    @SupportAdType(types = {AdType.REWARD_VIDEO_AD})
    public RewardVideoAdApi createRewardVideoAdApi(Activity activity, MapWrapper adIDs, RewardVideoAd rewardVideoAd) {
        return new StandInRewardVideoAdApi(activity, adIDs, rewardVideoAd);
    }

    @Override
    @SupportAdType(types = {AdType.SELF_RENDER_AD})
    public SelfRenderAdApi createSelfRenderAdApi(Activity activity, MapWrapper adIDs, SelfRenderAd self) {
        return new StandInSelfRenderAdApi(activity, adIDs, self);
    }

    @Override
    @SupportAdType(types = {AdType.SPLASH_AD})
    @SupportAdStyle(styles = {AdStyle.V1})
    public SplashAdApi createSplashAdApi(Activity activity, MapWrapper adIDs, SplashAd splashAd) {
        return new NativeSplashV1Impl(activity, adIDs, splashAd);
    }
}

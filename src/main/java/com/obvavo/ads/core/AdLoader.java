/*
 * Contract for an ad backend that is initialized with a context and a parameter map, creates one
 * API object per ad kind, and reports a maximum effective show count per AdType. AdLoaderFactory
 * instantiates the implementation by reflection from a class name.
 */
package com.obvavo.ads.core;

import android.app.Activity;
import android.content.Context;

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
import com.obvavo.core.tool.MapWrapper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface AdLoader {

    /**
     * Each create method pairs the host activity and a MapWrapper of ad IDs with the caller's ad
     * object of the matching kind.
     */
    BannerAdApi createBannerAdApi(Activity activity, MapWrapper adIDs, BannerAd bannerAd);

    FloatIconApi createFloatIconAdApi(Activity activity, MapWrapper adIDs, FloatIconAd floatIconAd);

    InterstitialAdApi createInterstitialAdApi(Activity activity, MapWrapper adIDs, InterstitialAd interstitialAd);

    NativeAdApi createNativeAdApi(Activity activity, MapWrapper adIDs, NativeAd nativeAd);

    RewardVideoAdApi createRewardVideoAdApi(Activity activity, MapWrapper adIDs, RewardVideoAd rewardVideoAd);

    SelfRenderAdApi createSelfRenderAdApi(Activity activity, MapWrapper adIDs, SelfRenderAd self);

    SplashAdApi createSplashAdApi(Activity activity, MapWrapper adIDs, SplashAd splashAd);

    int readAdMaximumEffectiveShowCount(AdType adType);

    /**
     * ObvavoAdApplication passes the application context and a map holding appAdId and
     * ad_placement_debug_flag.
     */
    boolean init(Context context, MapWrapper parameter);

    /**
     * Source-retention marker for documenting which AdTypes an implementation supports; it is
     * dropped at compile time and has no runtime effect.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface SupportAdType {
        AdType[] types();

        String desc() default "";// 仅用于注释说明使用
    }

    /**
     * Same as SupportAdType, but lists supported AdStyle values.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface SupportAdStyle {
        AdStyle[] styles();

        String desc() default "";// 仅用于注释说明使用
    }
}

/*
 * Full-screen interstitial contract: load with a config, build that config, and expose a
 * MapWrapper and an Activity.
 */
package com.obvavo.ads.api;

import android.app.Activity;

import com.obvavo.ads.Ad;
import com.obvavo.ads.FullScreenAd;
import com.obvavo.ads.InterstitialAd;
import com.obvavo.core.tool.MapWrapper;

public interface InterstitialAdApi extends FullScreenAd {
    void loadAd(Ad.LoadAdConf loadAdConf);

    MapWrapper getMapWrapper();

    Activity getActivity();

    InterstitialAd.InterstitialAdConfigBuilder buildLoadAdConf();

}

/*
 * Splash ad contract: load with a config and build that config.
 */
package com.obvavo.ads.api;

import com.obvavo.ads.Ad;
import com.obvavo.ads.SplashAd;

public interface SplashAdApi extends Ad {
    void loadAd(LoadAdConf loadAdConf);

    SplashAd.SplashAdConfigBuilder buildLoadAdConf();
}

/*
 * Banner ad contract: load with a config, close, and build that config.
 */
package com.obvavo.ads.api;

import com.obvavo.ads.Ad;
import com.obvavo.ads.BannerAd;

public interface BannerAdApi extends Ad {
    void loadAd(LoadAdConf loadAdConf);

    void closeAd();

    BannerAd.BannerAdConfigBuilder buildLoadAdConf();

}

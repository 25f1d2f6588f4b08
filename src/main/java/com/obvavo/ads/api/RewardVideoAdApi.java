/*
 * Full-screen reward video contract: build a load config and load with a config.
 */
package com.obvavo.ads.api;

import com.obvavo.ads.Ad;
import com.obvavo.ads.FullScreenAd;
import com.obvavo.ads.RewardVideoAd;

public interface RewardVideoAdApi extends FullScreenAd {
    RewardVideoAd.RewardVideoAdConfigBuilder buildLoadAdConf();

    void loadAd(Ad.LoadAdConf loadAdConf);
}

/*
 * Native ad contract adding config-based loading and a builder for that config.
 */
package com.obvavo.ads.api;

import com.obvavo.ads.Ad;
import com.obvavo.ads.NativeAd;
import com.obvavo.ads.NativeBase;

public interface NativeAdApi extends NativeBase {
    void loadAd(Ad.LoadAdConf loadAdConf);

    NativeAd.NativeAdConfigBuilder buildLoadAdConf();
}

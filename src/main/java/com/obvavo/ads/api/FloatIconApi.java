/*
 * Float icon ad contract adding a builder for its load configuration.
 */
package com.obvavo.ads.api;

import com.obvavo.ads.FloatIconAd;
import com.obvavo.ads.FloatIconBase;

public interface FloatIconApi extends FloatIconBase {
    FloatIconAd.FloatIconAdConfigBuilder buildLoadAdConf();
}

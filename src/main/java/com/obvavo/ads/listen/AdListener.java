/*
 * Base callbacks for load, load error and click, each receiving the Ad.
 */
package com.obvavo.ads.listen;

import com.obvavo.ads.Ad;
import com.obvavo.ads.core.AdError;

public interface AdListener {

    void onAdLoaded(Ad ad);

    void onError(Ad ad,AdError error);

    void onAdClicked(Ad ad);

}

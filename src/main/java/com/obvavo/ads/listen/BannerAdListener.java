/*
 * Adds a close callback to the base load, error and click callbacks.
 */
package com.obvavo.ads.listen;

import com.obvavo.ads.Ad;

public interface BannerAdListener extends AdListener{

    void onAdClose(final Ad ad);

}

/*
 * Adds show and close callbacks to the base load, error and click callbacks.
 */
package com.obvavo.ads.listen;

import com.obvavo.ads.Ad;

public interface FloatIconAdListener extends AdListener{
    void onAdShow(final Ad ad);
    void onAdClose(final Ad ad);

}

/*
 * Adds displayed and dismissed callbacks to the base load, error and click callbacks.
 */
package com.obvavo.ads.listen;

import com.obvavo.ads.Ad;

public interface InterstitialAdListener extends AdListener {
    void onDisplayed(final Ad ad);
    void onDismissed(final Ad ad);
}

/*
 * Adds a close callback to the base load, error and click callbacks.
 */
package com.obvavo.ads.listen;

import com.obvavo.ads.Ad;

public interface SelfRenderListener extends AdListener{

    void onAdClose(Ad ad);

}

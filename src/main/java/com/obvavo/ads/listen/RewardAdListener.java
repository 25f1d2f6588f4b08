/*
 * Adds a reward callback, receiving the Ad, to the base callbacks.
 */
package com.obvavo.ads.listen;

import com.obvavo.ads.Ad;

public interface RewardAdListener extends AdListener {

    void onReward(final Ad ad);

}

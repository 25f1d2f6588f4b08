/*
 * Adds video playback start, failure with its AdError, end and close callbacks on top of the
 * reward and base callbacks.
 */
package com.obvavo.ads.listen;

import com.obvavo.ads.Ad;
import com.obvavo.ads.core.AdError;

public interface RewardVideoAdListener extends RewardAdListener{

    void onRewardVideoPlayStart(final Ad ad);
    void onRewardVideoPlayFailed(final Ad ad, AdError error);
    void onRewardVideoPlayEnd(final Ad ad);
    void onRewardVideoClose(final Ad ad);

}

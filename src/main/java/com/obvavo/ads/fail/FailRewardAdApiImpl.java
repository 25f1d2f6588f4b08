/*
 * Stands in for a rewarded video ad: loadAd in both forms, showAd and destroyAd each send
 * NOT_SUPPORT_ERROR with the wrapped RewardVideoAd to the reward listener on the load config, and
 * isReady and isShow are always false, so only the error callback is ever sent from here.
 */
package com.obvavo.ads.fail;

import android.app.Activity;

import com.obvavo.ads.Ad;
import com.obvavo.ads.AdSafety;
import com.obvavo.ads.AdType;
import com.obvavo.ads.RewardVideoAd;
import com.obvavo.ads.api.RewardVideoAdApi;
import com.obvavo.ads.core.AdError;
import com.obvavo.ads.impl.RewardVideoAdConfigBuildImpl;
import com.obvavo.core.tool.MapWrapper;

public class FailRewardAdApiImpl extends AdSafety<RewardVideoAd, RewardVideoAdConfigBuildImpl, Object, Object> implements RewardVideoAdApi {


    public FailRewardAdApiImpl(Activity activity, MapWrapper mapWrapper, RewardVideoAd ad) {
        super(activity, mapWrapper, ad, new RewardVideoAdConfigBuildImpl());
    }

    @Override
    public void loadAd() {
        // If no reward listener was set on the config from buildLoadAdConf, ifPresent skips the
        // call and the request fails silently.
        this.mObvavoLoadAdConf.getRewardAdListenerSafety().ifPresent(rewardVideoAdListener -> rewardVideoAdListener.onError(mObvavoAd, AdError.NOT_SUPPORT_ERROR));
    }

    @Override
    public void destroyAd() {
        this.mObvavoLoadAdConf.getRewardAdListenerSafety().ifPresent(rewardVideoAdListener -> rewardVideoAdListener.onError(mObvavoAd, AdError.NOT_SUPPORT_ERROR));
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public String getPlacementId() {
        // Empty string when ad_placement_id is absent from the map.
        return this.mapWrapper.opt("ad_placement_id", "");
    }

    @Override
    public AdType getAdType() {
        return this.mapWrapper.opt("adType", null);
    }

    @Override
    public void showAd() {
        this.mObvavoLoadAdConf.getRewardAdListenerSafety().ifPresent(rewardVideoAdListener -> rewardVideoAdListener.onError(mObvavoAd, AdError.NOT_SUPPORT_ERROR));

    }

    @Override
    public boolean isShow() {
        return false;
    }

    @Override
    public void loadAd(Ad.LoadAdConf loadAdConf) {
        // The loadAdConf argument is not read.
        this.mObvavoLoadAdConf.getRewardAdListenerSafety().ifPresent(rewardVideoAdListener -> rewardVideoAdListener.onError(mObvavoAd, AdError.NOT_SUPPORT_ERROR));
    }

    @Override
    public RewardVideoAd.RewardVideoAdConfigBuilder buildLoadAdConf() {
        return this.mObvavoLoadAdConf;
    }

}

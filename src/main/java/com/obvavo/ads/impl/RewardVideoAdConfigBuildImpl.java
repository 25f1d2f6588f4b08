/*
 * Gathers the reward video ad listener through a chained builder whose build returns the same
 * instance as the load config.
 */
package com.obvavo.ads.impl;

import com.obvavo.ads.RewardVideoAd.RewardVideoAdConfigBuilder;
import com.obvavo.ads.RewardVideoAd.RewardVideoAdLoadAdConf;
import com.obvavo.ads.listen.RewardVideoAdListener;
import com.obvavo.core.tool.ObjEmptySafety;

public class RewardVideoAdConfigBuildImpl implements RewardVideoAdConfigBuilder,RewardVideoAdLoadAdConf {

    /**
     * Created once in the constructor and final, so getRewardAdListenerSafety always hands out the
     * holder that setAdListener writes into.
     */
    private final ObjEmptySafety<RewardVideoAdListener> mRewardAdListenerSafety;

    public RewardVideoAdConfigBuildImpl(){
        this.mRewardAdListenerSafety = ObjEmptySafety.createEmpty();
    }

    @Override
    public RewardVideoAdConfigBuilder setAdListener(RewardVideoAdListener listener) {
        mRewardAdListenerSafety.set(listener);
        return this;
    }

    public ObjEmptySafety<RewardVideoAdListener> getRewardAdListenerSafety() {
        return mRewardAdListenerSafety;
    }

    @Override
    public RewardVideoAdLoadAdConf build() {
        return this;
    }
}

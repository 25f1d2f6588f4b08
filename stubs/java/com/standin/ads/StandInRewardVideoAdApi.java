package com.standin.ads;

import android.app.Activity;

import com.obvavo.ads.RewardVideoAd;
import com.obvavo.ads.api.RewardVideoAdApi;
import com.obvavo.ads.impl.RewardVideoAdConfigBuildImpl;
import com.obvavo.ads.listen.RewardVideoAdListener;
import com.obvavo.core.tool.MapWrapper;
import com.obvavo.core.tool.ObjEmptySafety;
import com.obvavo.core.tool.ThreadTool;

/**
 * Stand-in reward video: the "video" plays for PLAY_TIME ms after it is shown, then reports play
 * end and the reward; closing reports the close, before the end without a reward.
 */
class StandInRewardVideoAdApi extends StandInFullScreenAdApi<RewardVideoAd, RewardVideoAdConfigBuildImpl> implements RewardVideoAdApi {
    static final long PLAY_TIME = 3000L;

    private final Runnable mPlayEnd = () -> {
        listenerSafety().ifPresent(l -> l.onRewardVideoPlayEnd(mObvavoAd));
        listenerSafety().ifPresent(l -> l.onReward(mObvavoAd));
    };

    StandInRewardVideoAdApi(Activity activity, MapWrapper mapWrapper, RewardVideoAd ad) {
        super(activity, mapWrapper, ad, new RewardVideoAdConfigBuildImpl());
    }

    @Override
    protected ObjEmptySafety<RewardVideoAdListener> listenerSafety() {
        return mObvavoLoadAdConf.getRewardAdListenerSafety();
    }

    @Override
    protected void onShown() {
        listenerSafety().ifPresent(l -> l.onRewardVideoPlayStart(mObvavoAd));
        ThreadTool.executeOnUiThreadDelay(mPlayEnd, PLAY_TIME);
    }

    @Override
    protected void onClosed() {
        ThreadTool.removeOnUiThread(mPlayEnd);
        listenerSafety().ifPresent(l -> l.onRewardVideoClose(mObvavoAd));
    }

    @Override
    public RewardVideoAd.RewardVideoAdConfigBuilder buildLoadAdConf() {
        return mObvavoLoadAdConf;
    }
}

package com.standin.ads;

import android.app.Activity;

import com.obvavo.ads.InterstitialAd;
import com.obvavo.ads.api.InterstitialAdApi;
import com.obvavo.ads.impl.InterstitialAdConfigBuildImpl;
import com.obvavo.ads.listen.InterstitialAdListener;
import com.obvavo.core.tool.MapWrapper;
import com.obvavo.core.tool.ObjEmptySafety;

/**
 * Stand-in plain interstitial: reports load, display, click and dismiss.
 */
class StandInInterstitialAdApi extends StandInFullScreenAdApi<InterstitialAd, InterstitialAdConfigBuildImpl> implements InterstitialAdApi {

    StandInInterstitialAdApi(Activity activity, MapWrapper mapWrapper, InterstitialAd ad) {
        super(activity, mapWrapper, ad, new InterstitialAdConfigBuildImpl());
    }

    @Override
    protected ObjEmptySafety<InterstitialAdListener> listenerSafety() {
        return mObvavoLoadAdConf.getAdListenerSafety();
    }

    @Override
    protected void onShown() {
        listenerSafety().ifPresent(l -> l.onDisplayed(mObvavoAd));
    }

    @Override
    protected void onClosed() {
        listenerSafety().ifPresent(l -> l.onDismissed(mObvavoAd));
    }

    @Override
    public MapWrapper getMapWrapper() {
        return mapWrapper;
    }

    @Override
    public Activity getActivity() {
        return mActivityContext;
    }

    @Override
    public InterstitialAd.InterstitialAdConfigBuilder buildLoadAdConf() {
        return mObvavoLoadAdConf;
    }
}

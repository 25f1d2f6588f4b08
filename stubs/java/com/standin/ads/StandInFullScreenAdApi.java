package com.standin.ads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvavo.ads.Ad;
import com.obvavo.ads.AdSafety;
import com.obvavo.ads.AdType;
import com.obvavo.ads.core.AdError;
import com.obvavo.ads.core.AdLoaderFactory;
import com.obvavo.ads.core.AdProcess;
import com.obvavo.ads.listen.AdListener;
import com.obvavo.core.tool.MapWrapper;
import com.obvavo.core.tool.ObjEmptySafety;
import com.obvavo.core.tool.ThreadTool;

/**
 * Stand-in full-screen ad (ad services are not rebuilt): loads on the UI thread (an empty
 * placement id is an error) and shows a full-screen dialog with the placement's text, whose body
 * is the ad (a tap is a click) and whose close button closes it.
 */
abstract class StandInFullScreenAdApi<AdImpl extends Ad, ConfBuild> extends AdSafety<AdImpl, ConfBuild, Dialog, Object> {

    private boolean mLoaded;

    StandInFullScreenAdApi(Activity activity, MapWrapper mapWrapper, AdImpl ad, ConfBuild confBuild) {
        super(activity, mapWrapper, ad, confBuild);
    }

    protected abstract ObjEmptySafety<? extends AdListener> listenerSafety();

    protected abstract void onShown();

    protected abstract void onClosed();

    public void loadAd() {
        ThreadTool.executeOnUiThread(() -> {
            if (TextUtils.isEmpty(getPlacementId())) {
                AdLoaderFactory.printAdProcess(AdProcess.load_ad_failed, mObvavoAd, mAgentAdSafety);
                listenerSafety().ifPresent(l -> l.onError(mObvavoAd, new AdError("empty placement id")));
                return;
            }
            mLoaded = true;
            AdLoaderFactory.printAdProcess(AdProcess.load_ad_success, mObvavoAd, mAgentAdSafety);
            listenerSafety().ifPresent(l -> l.onAdLoaded(mObvavoAd));
        });
    }

    public void loadAd(Ad.LoadAdConf loadAdConf) {
        loadAd();
    }

    public void showAd() {
        if (!mLoaded) {
            listenerSafety().ifPresent(l -> l.onError(mObvavoAd, AdError.AD_NOT_READY));
            return;
        }
        mLoaded = false;
        Dialog dialog = new Dialog(mActivityContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(mActivityContext);
        TextView body = new TextView(mActivityContext);
        body.setText("Ad " + getPlacementId());
        body.setTextColor(Color.WHITE);
        body.setGravity(Gravity.CENTER);
        body.setOnClickListener(v -> {
            AdLoaderFactory.printAdProcess(AdProcess.click_ad, mObvavoAd, mAgentAdSafety);
            listenerSafety().ifPresent(l -> l.onAdClicked(mObvavoAd));
        });
        TextView close = new TextView(mActivityContext);
        close.setText("Close");
        close.setTextColor(Color.BLACK);
        close.setBackgroundColor(Color.LTGRAY);
        close.setPadding(24, 12, 24, 12);
        close.setOnClickListener(v -> closeAd());
        root.addView(body, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        dialog.setContentView(root);
        dialog.setCancelable(false);
        mAgentAdSafety.set(dialog);
        dialog.show();
        AdLoaderFactory.printAdProcess(AdProcess.show_ad, mObvavoAd, mAgentAdSafety);
        onShown();
    }

    protected void closeAd() {
        mAgentAdSafety.ifPresent(Dialog::dismiss);
        mAgentAdSafety.set(null);
        AdLoaderFactory.printAdProcess(AdProcess.close_ad, mObvavoAd, mAgentAdSafety);
        onClosed();
    }

    public boolean isShow() {
        return mAgentAdSafety.map(Dialog::isShowing).orElse(false);
    }

    public boolean isReady() {
        return mLoaded;
    }

    public void destroyAd() {
        mLoaded = false;
        mAgentAdSafety.ifPresent(Dialog::dismiss);
        mAgentAdSafety.set(null);
    }

    public String getPlacementId() {
        return mapWrapper.opt("ad_placement_id", "");
    }

    public AdType getAdType() {
        return mapWrapper.opt("adType", null);
    }
}

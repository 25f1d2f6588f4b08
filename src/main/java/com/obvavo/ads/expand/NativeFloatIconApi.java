/*
 * Turns a self-rendered ad into a float icon over the activity. loadAd hands off to mSelfRenderAd.
 * showAd takes that ad's render data and picks a container through switchAdContainer. It wraps the
 * container in a FloatContainer made on the first show, adds that to the activity's content
 * FrameLayout, and then fills the views and notifies the listener. The shared
 * mFloatContainerSafety holder decides isShow, and closeAd and destroyAd unbind it. Callbacks from
 * the underlying ad reach the listener with adImpl as their ad.
 */
package com.obvavo.ads.expand;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obvavo.ads.Ad;
import com.obvavo.ads.FloatIconAd;
import com.obvavo.ads.R;
import com.obvavo.ads.api.FloatIconApi;
import com.obvavo.ads.core.AdError;
import com.obvavo.ads.factory3.BaseAdFactory;
import com.obvavo.ads.impl.FloatIconAdConfigBuildImpl;
import com.obvavo.ads.listen.FloatIconAdListener;
import com.obvavo.core.tool.AndroidTool;
import com.obvavo.core.tool.MapWrapper;
import com.obvavo.core.tool.ObjEmptySafety;
import com.obvavo.core.view.FloatContainer;

/**
 * Float icon shown inside a draggable FloatContainer over the activity content.
 */
public abstract class NativeFloatIconApi extends NativeBaseApi<FloatIconAdListener, FloatIconAdConfigBuildImpl, FloatIconAd> implements FloatIconApi {

    /**
     * Stays empty until the first show that gets this far. After that it keeps the same
     * FloatContainer for later shows, and closing only unbinds it.
     */
    private final ObjEmptySafety<FloatContainer> mFloatContainerSafety = ObjEmptySafety.createEmpty();

    public NativeFloatIconApi(Activity activityContext, MapWrapper mapWrapper, FloatIconAd floatIconAd) {
        super(activityContext, mapWrapper, new FloatIconAdConfigBuildImpl(), floatIconAd);
    }

    @Override
    public void loadAd() {
        mSelfRenderAd.loadAd();
    }

    /**
     * Reports AD_NOT_READY when nothing valid is loaded and AD_CONTAINER_NULL when no layout could
     * be inflated; a second call while showing does nothing.
     */
    @Override
    public void showAd() {
        if (isShow()) {
            return;
        }
        // The map gives an empty holder when the ad is not ready or its data is invalid, so
        // ifPresent runs the show path only for usable data. isPresent then says whether that path
        // was entered, even if it ended in AD_CONTAINER_NULL, so one show reports at most one
        // error.
        boolean isHandledAdShow = mSelfRenderAd.getSelfRenderData()
                .map(data -> !isReady() || data.isInvalid() ? null : data)
                .ifPresent(data -> {
                    switchAdContainer();
                    // The chain goes on only when switchAdContainer left a container. What
                    // unViewTreeBind returns for it is the view placed in the float container.
                    mCurrentAdContainerSafety.ifNotPresent(() -> mConfigBuild.getAdListenerSafety().ifPresent(l -> l.onError(adImpl, AdError.AD_CONTAINER_NULL)))
                            .map(AndroidTool::unViewTreeBind)
                            .ifPresent(container -> {
                                FrameLayout acContainer = BaseAdFactory.Companion.obtainAcContainer(mActivityContext);
                                if (acContainer == null) {
                                    mConfigBuild.getAdListenerSafety().ifPresent(l -> l.onError(adImpl, AdError.AD_CONTAINER_NULL));
                                    return;
                                }
                                // ifNotPresent receives the holder and fills it on first use, so
                                // get cannot be empty here.
                                FloatContainer floatContainer = mFloatContainerSafety.ifNotPresent(it -> it.set(new FloatContainer(mActivityContext))).get();
                                // Clears any container from an earlier show, so the float holds
                                // only the current one.
                                floatContainer.removeAllViews();
                                floatContainer.addView(container);
                                acContainer.addView(AndroidTool.unViewTreeBind(floatContainer), new FrameLayout.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                // Only the title, icon and close ids are passed; the float layout
                                // has no other filled views.
                                fillAndRegisterContainer(data, container, R.id.self_render_float_ad_title, 0, 0,
                                        R.id.self_render_float_ad_icon, 0, 0, R.id.self_render_float_ad_close);
                                fillBasicStyle(container);
                                // onAdShow is sent only after the views are attached and filled.
                                mConfigBuild.getAdListenerSafety().ifPresent(l -> l.onAdShow(adImpl));
                            });
                })
                .isPresent();
        if (!isHandledAdShow) {
            mConfigBuild.getAdListenerSafety().ifPresent(l -> l.onError(adImpl, AdError.AD_NOT_READY));
        }
    }

    @Override
    public void closeAd() {
        stopCtaAnim();
        // The FloatContainer is kept in the holder, so a later showAd reuses it.
        mFloatContainerSafety.ifPresent(AndroidTool::unViewTreeBind);
        mConfigBuild.getAdListenerSafety().ifPresent(l -> l.onAdClose(adImpl));
    }

    @Override
    public boolean isShow() {
        // True only while the float container exists and getParent is non-null; map gives an empty
        // holder for a null parent.
        return mFloatContainerSafety.map(container -> container.getParent()).isPresent();
    }

    @Override
    public void destroyAd() {
        // The base class tears down first, then the float container is unbound.
        super.destroyAd();
        mFloatContainerSafety.ifPresent(AndroidTool::unViewTreeBind);
    }

    @Override
    public FloatIconAd.FloatIconAdConfigBuilder buildLoadAdConf() {
        return mConfigBuild;
    }

    @Override
    public void onAdClose(Ad ad) {
        // A close from the underlying ad goes through closeAd, so the CTA animation also stops and
        // the float is unbound.
        closeAd();
    }

    @Override
    public void onError(Ad ad, AdError error) {
        // Every forwarded callback names adImpl instead of the ad argument it received.
        mConfigBuild.getAdListenerSafety().ifPresent(l -> l.onError(adImpl, error));
    }

    @Override
    public void onAdLoaded(Ad ad) {
        mConfigBuild.getAdListenerSafety().ifPresent(l -> l.onAdLoaded(adImpl));
    }

    @Override
    public void onAdClicked(Ad ad) {
        mConfigBuild.getAdListenerSafety().ifPresent(l -> l.onAdClicked(adImpl));
    }
}

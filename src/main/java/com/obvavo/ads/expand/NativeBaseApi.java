package com.obvavo.ads.expand;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.view.View;

import com.obvavo.ads.Ad;
import com.obvavo.ads.AdType;
import com.obvavo.ads.SelfRenderAd;
import com.obvavo.ads.SelfRenderAdContainer;
import com.obvavo.ads.SelfRenderBase;
import com.obvavo.ads.core.AdError;
import com.obvavo.ads.listen.AdListener;
import com.obvavo.ads.listen.SelfRenderListener;
import com.obvavo.core.tool.AnimationTool;
import com.obvavo.core.tool.MapWrapper;
import com.obvavo.core.tool.ObjEmptySafety;

/**
 * Shared base for native expand ads. It wraps a SelfRenderAd, listens to its ad and video events,
 * and leaves layout choice and styling to subclasses. All callbacks here do nothing unless
 * overridden.
 */
public abstract class NativeBaseApi<Listener extends AdListener, ConfigBuild extends Ad.LoadConfigBuilder<Listener>, AdImpl extends Ad> implements Ad, SelfRenderListener, SelfRenderBase.SelfRenderMediaVideoListener {

    protected Activity mActivityContext;
    protected MapWrapper mapWrapper;
    protected ConfigBuild mConfigBuild;
    protected SelfRenderAd mSelfRenderAd;
    protected ObjEmptySafety<SelfRenderAdContainer> mCurrentAdContainerSafety = ObjEmptySafety.createEmpty();
    protected AdImpl adImpl;
    private final AnimatorSet ctaAnimatorSet;

    public NativeBaseApi(Activity activityContext, MapWrapper mapWrapper, ConfigBuild configBuild, AdImpl adImpl) {
        this.mActivityContext = activityContext;
        this.mapWrapper = mapWrapper;
        this.mConfigBuild = configBuild;
        this.adImpl = adImpl;
        mSelfRenderAd = new SelfRenderAd(activityContext, mapWrapper);
        // This object is registered as the listener from within the constructor, so callbacks go
        // to subclass overrides.
        mSelfRenderAd.buildLoadAdConf()
                .setAdListener(this)
                .setMediaVideoListener(this)
                .build();

        ctaAnimatorSet = AnimationTool.createCtaBtnAnimSet();
    }


    protected abstract void switchAdContainer();

    protected abstract void fillBasicStyle(SelfRenderAdContainer adContainer);

    @Override
    public boolean isReady() {
        return mSelfRenderAd.isReady();
    }

    @Override
    public void destroyAd() {
        mSelfRenderAd.destroyAd();
    }

    @Override
    public String getPlacementId() {
        return mSelfRenderAd.getPlacementId();
    }

    @Override
    public AdType getAdType() {
        // Falls back to NATIVE_INTERS_AD when mapWrapper has no "adType" entry.
        return mapWrapper.opt("adType", AdType.NATIVE_INTERS_AD);
    }

    protected SelfRenderAdContainer inflateContainer(int layoutId) {
        // Inflated with no parent, so the caller supplies the layout params when attaching it.
        // Returns null if the root view is not a SelfRenderAdContainer.
        return ObjEmptySafety.ofNullable(mActivityContext.getLayoutInflater().inflate(layoutId, null))
                .map(element -> element instanceof SelfRenderAdContainer ? (SelfRenderAdContainer) element : null)
                .orElse(null);
    }

    // 视频播放逻辑
    @Override
    public void onPlayStart(Ad ad) {
    }

    @Override
    public void onPlayCompletion(Ad ad) {
    }

    @Override
    public void onPlayError(AdError error) {
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onAdClose(Ad ad) {
    }

    @Override
    public void onError(Ad ad, AdError error) {
    }

    @Override
    public void onAdLoaded(Ad ad) {
    }

    protected void attachAnimToCtaBtn(View ctaBtn) {
        // createCtaBtnAnimSet may give null. One AnimatorSet is shared, so each call retargets and
        // restarts it.
        if (ctaAnimatorSet != null) {
            ctaAnimatorSet.setTarget(ctaBtn);
            ctaAnimatorSet.start();
        }
    }

    protected void stopCtaAnim(){
        if (ctaAnimatorSet != null) {
            ctaAnimatorSet.cancel();
        }
    }
}

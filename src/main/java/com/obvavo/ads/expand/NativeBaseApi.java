/*
 * Shared base for native ads that render through a wrapped SelfRenderAd. The constructor creates
 * that ad and registers this object for its load and video callbacks. The base handles those
 * callbacks as no-ops, and subclasses override the ones they need. The base also inflates a layout
 * into a SelfRenderAdContainer, fills and registers a container by view ids according to the click
 * strategy, and keeps a single CTA animation that is moved to whichever button is filled last.
 */
package com.obvavo.ads.expand;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obvavo.ads.Ad;
import com.obvavo.ads.AdType;
import com.obvavo.ads.MediaView;
import com.obvavo.ads.R;
import com.obvavo.ads.SelfRenderAd;
import com.obvavo.ads.SelfRenderAdContainer;
import com.obvavo.ads.SelfRenderBase;
import com.obvavo.ads.core.AdError;
import com.obvavo.ads.core.ClickStrategy;
import com.obvavo.ads.listen.AdListener;
import com.obvavo.ads.listen.SelfRenderListener;
import com.obvavo.ads.manager.ObvavoAdConfSyncManager;
import com.obvavo.core.tool.AnimationTool;
import com.obvavo.core.tool.LogTool;
import com.obvavo.core.tool.MapWrapper;
import com.obvavo.core.tool.ObjEmptySafety;

import java.util.ArrayList;
import java.util.List;

public abstract class NativeBaseApi<Listener extends AdListener, ConfigBuild extends Ad.LoadConfigBuilder<Listener>, AdImpl extends Ad> implements Ad, SelfRenderListener, SelfRenderBase.SelfRenderMediaVideoListener {

    protected Activity mActivityContext;
    protected MapWrapper mapWrapper;
    protected ConfigBuild mConfigBuild;
    protected SelfRenderAd mSelfRenderAd;
    /**
     * Set by switchAdContainer in subclasses and read when filling; empty until then.
     */
    protected ObjEmptySafety<SelfRenderAdContainer> mCurrentAdContainerSafety = ObjEmptySafety.createEmpty();
    protected AdImpl adImpl;
    /**
     * One set for the whole ad; setTarget moves it, so only the most recent CTA button animates.
     */
    private final AnimatorSet ctaAnimatorSet;

    public NativeBaseApi(Activity activityContext, MapWrapper mapWrapper, ConfigBuild configBuild, AdImpl adImpl) {
        this.mActivityContext = activityContext;
        this.mapWrapper = mapWrapper;
        this.mConfigBuild = configBuild;
        this.adImpl = adImpl;
        // Registering this as both ad and media-video listener routes the wrapped ad's events into
        // the overrides below or in subclasses.
        mSelfRenderAd = new SelfRenderAd(activityContext, mapWrapper);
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
        // Falls back to NATIVE_INTERS_AD when mapWrapper has no adType.
        return mapWrapper.opt("adType", AdType.NATIVE_INTERS_AD);
    }

    protected SelfRenderAdContainer inflateContainer(int layoutId) {
        // Inflated with a null root, so the root's XML layout params are not applied. A root that
        // is not a SelfRenderAdContainer yields null.
        return ObjEmptySafety.ofNullable(mActivityContext.getLayoutInflater().inflate(layoutId, null))
                .map(element -> element instanceof SelfRenderAdContainer ? (SelfRenderAdContainer) element : null)
                .orElse(null);
    }

    /**
     * Fills title, description and CTA text as the banner and interstitial do, picks the clickable
     * views by the click strategy (2: CTA and content, 3: CTA, else CTA and the whole container)
     * and registers the container. An id the layout lacks is skipped; a missing close view is
     * replaced by a detached one.
     */
    protected void fillAndRegisterContainer(SelfRenderBase.SelfRenderData data, SelfRenderAdContainer container,
                                            int titleId, int descId, int ctaId, int iconId, int contentId, int hintId, int closeId) {
        int clickStrategy = ObvavoAdConfSyncManager.Companion.parsingClickStrategyByGroup(mapWrapper.opt("adClickStrategyGroup", null));
        View content = container.findViewById(contentId);
        TextView ctaBtn = container.findViewById(ctaId);
        List<View> clickViews = new ArrayList<>();
        if (ctaBtn != null) {
            ctaBtn.setText(TextUtils.isEmpty(data.getCtaText()) ? mActivityContext.getResources().getString(R.string.download) : data.getCtaText());
            data.setCtaButton(ctaBtn);
            attachAnimToCtaBtn(ctaBtn);
            clickViews.add(ctaBtn);
        }
        // Precedence groups the else-if as (not 2 and not 3) or empty. With strategy 3 and a CTA,
        // only the CTA is clickable. With strategy 2, no content view and no CTA, the container is
        // added.
        if (clickStrategy == ClickStrategy.AD_MATERIAL_AND_BUTTON_CLICK_CONSUMPTION_STRATEGY_CODE && content != null) {
            clickViews.add(content);
        } else if (clickStrategy != ClickStrategy.AD_MATERIAL_AND_BUTTON_CLICK_CONSUMPTION_STRATEGY_CODE && clickStrategy != ClickStrategy.BUTTON_CLICK_CONSUMPTION_STRATEGY_CODE || clickViews.isEmpty()) {
            clickViews.add(container);
        }
        TextView titleView = container.findViewById(titleId);
        if (titleView != null) {
            titleView.setText(data.getAdTitle());
            data.setTitleTextView(titleView);
        }
        TextView descView = container.findViewById(descId);
        if (descView != null) {
            descView.setText(data.getAdDesc());
            data.setDescTextView(descView);
        }
        View closeView = container.findViewById(closeId);
        if (closeView == null) {
            LogTool.e(getClass().getSimpleName(), "current ad container Does not contain the close view");
            closeView = new View(mActivityContext);
        }
        // The content view is passed as media only when it is a MediaView; otherwise null goes in
        // its place.
        data.registerAdContainer(mActivityContext, container, container.findViewById(iconId),
                content instanceof MediaView ? (MediaView) content : null,
                container.findViewById(hintId), closeView, clickViews);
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

    /**
     * No-op defaults for the SelfRenderListener callbacks; subclasses such as the banner override
     * them to forward events.
     */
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
        // The null checks skip the animation when createCtaBtnAnimSet returned no set.
        if (ctaAnimatorSet != null) {
            ctaAnimatorSet.setTarget(ctaBtn);
            ctaAnimatorSet.start();
        }
    }

    protected void stopCtaAnim(){
        if (ctaAnimatorSet != null) {
            // Cancelling stops the set on its current target; a later attachAnimToCtaBtn restarts
            // it.
            ctaAnimatorSet.cancel();
        }
    }
}

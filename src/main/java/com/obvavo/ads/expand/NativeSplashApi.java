/*
 * Shows a self-rendered splash ad in a full-screen layer that is added to the container
 * BaseAdFactory returns for the activity, and dismisses it after a countdown. The constructor
 * creates that layer hidden, and loadAd hands loading to the self-render ad. onAdLoaded then fills
 * the layer: a subclass supplies the ad view through switchAdContainer, and the click strategy
 * picks which views take clicks. The data is registered on the view, and a ValueAnimator passes
 * whole seconds to the abstract countdown hook. When the count reaches zero or the ad is closed,
 * the layer is emptied and hidden and listeners get onDismissed. On error the layer is also hidden
 * before onError is forwarded.
 */
package com.obvavo.ads.expand;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvavo.ads.Ad;
import com.obvavo.ads.R;
import com.obvavo.ads.SplashAd;
import com.obvavo.ads.api.SplashAdApi;
import com.obvavo.ads.core.AdError;
import com.obvavo.ads.core.ClickStrategy;
import com.obvavo.ads.factory3.BaseAdFactory;
import com.obvavo.ads.impl.SplashAdConfigBuilderImpl;
import com.obvavo.ads.listen.SplashAdListener;
import com.obvavo.ads.manager.ObvavoAdConfSyncManager;
import com.obvavo.core.tool.LogTool;
import com.obvavo.core.tool.MapWrapper;
import com.obvavo.core.tool.ObjEmptySafety;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class NativeSplashApi extends NativeBaseApi<SplashAdListener, SplashAdConfigBuilderImpl, SplashAd> implements SplashAdApi {

    /**
     * Full-screen layer that hosts each displayed ad; when no activity container is found it stays
     * empty, and fillDataToAdContainer then reports INVALID_AD_ERROR instead of showing anything.
     */
    protected ObjEmptySafety<FrameLayout> mAdParentLayoutSafety = ObjEmptySafety.createEmpty();
    // the running countdown, cancelled when the layer is removed (close, error), so it cannot
    // dismiss again
    private final ObjEmptySafety<ValueAnimator> mTimeAnimSafety = ObjEmptySafety.createEmpty();

    public NativeSplashApi(Activity activityContext, MapWrapper mapWrapper, SplashAd adImpl) {
        super(activityContext, mapWrapper, new SplashAdConfigBuilderImpl(), adImpl);
        FrameLayout acContainer = BaseAdFactory.Companion.obtainAcContainer(activityContext);
        if (acContainer != null) {
            FrameLayout parentLayout = new FrameLayout(activityContext);
            acContainer.addView(parentLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Kept GONE until an ad is filled in, so the empty layer covers nothing before then.
            parentLayout.setVisibility(View.GONE);
            mAdParentLayoutSafety.set(parentLayout);
        }
    }


    @Override
    public void loadAd() {
        loadAd(mConfigBuild);
    }

    @Override
    public void loadAd(Ad.LoadAdConf loadAdConf) {
        // Loading is delegated to the self-render ad; the display step runs later from onAdLoaded.
        mSelfRenderAd.loadAd();
    }

    /**
     * Each failure path (not ready, invalid or absent data, no layer, no container) reports one
     * error to the listener and stops; the success path ends with onDisplayed.
     */
    private void fillDataToAdContainer() {
        if (!isReady()) {
            mConfigBuild.getSplashAdListenerSafety().ifPresent(ls -> ls.onError(adImpl, AdError.AD_NOT_READY));
            return;
        }

        // Data marked invalid is mapped to empty, so it takes the same INVALID_AD_ERROR path as
        // missing data.
        mSelfRenderAd.getSelfRenderData().map(data -> data.isInvalid() ? null : data).ifNotPresent(() -> {
            //data 为空
            mConfigBuild.getSplashAdListenerSafety().ifPresent(ls -> ls.onError(adImpl, AdError.INVALID_AD_ERROR));
        }).ifPresent(selfRenderData -> mAdParentLayoutSafety.ifNotPresent(() -> {
            mConfigBuild.getSplashAdListenerSafety().ifPresent(ls -> ls.onError(adImpl, AdError.INVALID_AD_ERROR));
        }).ifPresent(adParentLayout -> {
            adParentLayout.removeAllViews(); //移除由于前面广告展示却未删除的view
            adParentLayout.setVisibility(View.VISIBLE);
            // The subclass must put the view to show into mCurrentAdContainerSafety here; every
            // step below reads it from there.
            switchAdContainer();
            mCurrentAdContainerSafety.ifNotPresent(() -> {
                mConfigBuild.getSplashAdListenerSafety().ifPresent(ls -> ls.onError(adImpl, AdError.AD_CONTAINER_NULL));
            }).map(adContainer -> {
                // The container may still sit in an earlier parent; a View can have only one
                // parent, and addView throws if the child is not detached first.
                ViewParent parent = adContainer.getParent();
                if (parent instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) parent;
                    viewGroup.removeView(adContainer);
                }
                adParentLayout.addView(adContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return adContainer;
            }).ifPresent(adContainer -> {
                // The click-strategy group comes from the ad's map, with null passed when it is
                // absent; any code other than the two handled below makes the whole container
                // clickable.
                int clickStrategy = ObvavoAdConfSyncManager.Companion.parsingClickStrategyByGroup(mapWrapper.opt("adClickStrategyGroup", null));
                TextView ctaBtn = adContainer.findViewById(R.id.native_splash_cta);
                if (ctaBtn == null) {
                    LogTool.e("NativeExpressApi", "current native express ad container Does not contain Button with id 'native_cta'");
                } else {
                    attachAnimToCtaBtn(ctaBtn);
                }

                LogTool.d("NativeExpressApi", "clickStrategy = " + clickStrategy);

                List<View> adTouchableViews = new ArrayList<>();
                switch (clickStrategy) {
                    case ClickStrategy.AD_MATERIAL_AND_BUTTON_CLICK_CONSUMPTION_STRATEGY_CODE: //按钮和广告内容可以被点击
                        if (ctaBtn != null) {
                            adTouchableViews.add(ctaBtn);
                        }
                        ObjEmptySafety.ofNullable(adContainer.findViewById(R.id.native_splash_content)).map(e -> e instanceof View ? (View) e : null).ifPresent(adTouchableViews::add);
                        break;
                    case ClickStrategy.BUTTON_CLICK_CONSUMPTION_STRATEGY_CODE: //只有按钮可以被点击
                        if (ctaBtn != null) {
                            adTouchableViews.add(ctaBtn);
                        }
                        break;
                    default: //整个view可以被点击
                        if (ctaBtn != null) {
                            adTouchableViews.add(ctaBtn);
                        }
                        adTouchableViews.add(adContainer);
                        break;
                }
                // Reached only when there is no CTA view and either the button-only strategy is in
                // use or the content view is also missing.
                if (adTouchableViews.size() == 0) {
                    adTouchableViews.add(adContainer); //其它未处理的情况,则默认整个view都可以响应点击,避免用户无法点击
                }
                ObjEmptySafety.ofNullable(ctaBtn).ifPresent(btn -> {
                    // Empty or null CTA text falls back to the download string; a subclass's
                    // fillBasicStyle runs later and may overwrite it.
                    btn.setText(TextUtils.isEmpty(selfRenderData.getCtaText()) ? mActivityContext.getResources().getString(R.string.download) : selfRenderData.getCtaText());
                }).ifNotPresent(() -> LogTool.e("NativeExpressApi", "current native express ad container Does not contain Button with id 'native_cta'"));
                // Views that the layout lacks are passed as null; the touchable list decides which
                // views respond to clicks.
                selfRenderData.registerAdContainer(mActivityContext, adContainer,
                        adContainer.findViewById(R.id.native_splash_icon),
                        adContainer.findViewById(R.id.native_splash_content),
                        adContainer.findViewById(R.id.native_splash_hint),
                        adContainer.findViewById(R.id.native_splash_close), adTouchableViews);

                // The countdown time is in milliseconds (findCountdownTime: the timeout, 5000 by
                // default, plus what a subclass adds). The animator counts whole seconds down to 0
                // over that time, so 5000 gives 5→0 over 5 s and 5500 gives 5→0 over 5.5 s. Values
                // below 1000 start at 0, which ends the countdown on the first frame.
                long adTimeMills = findCountdownTime();
                ValueAnimator timeAnim = ValueAnimator.ofInt((int) (adTimeMills / 1000), 0).setDuration(adTimeMills);
                timeAnim.setInterpolator(new LinearInterpolator());
                // Starts at the first value, so the first frame, which repeats it, does not call
                // countdown a second time; after that countdown runs only when the whole second
                // changes.
                AtomicInteger prevNum = new AtomicInteger((int) (adTimeMills / 1000));
                AtomicBoolean countdownEnded = new AtomicBoolean(false);
                timeAnim.addUpdateListener(v -> {
                    Integer curNum = (Integer) v.getAnimatedValue();
                    if (curNum != prevNum.get()) {
                        countdown(curNum);
                        prevNum.set(curNum);
                    }
                    //倒计时归零后只结束一次
                    if (curNum == 0 && !countdownEnded.getAndSet(true)) {
                        countdownEnd();
                    }
                });

                // The starting number is shown at once, before the animator's first frame.
                countdown((int) (adTimeMills / 1000));
                // A timer still running for an earlier ad is cancelled, so it can't end this one.
                mTimeAnimSafety.ifPresent(ValueAnimator::cancel).set(timeAnim);
                timeAnim.start();
                // Subclass styling runs after registration and after the countdown has started.
                fillBasicStyle(adContainer);
                mConfigBuild.getSplashAdListenerSafety().ifPresent(ls -> ls.onDisplayed(adImpl));
            });
        }));
    }

    /**
     * Shared end path for the timer reaching zero and for a close from the ad: the layer is
     * removed before listeners hear onDismissed.
     */
    private void countdownEnd() {
        removeSplashAdContainer();
        mConfigBuild.getSplashAdListenerSafety().ifPresent(ls -> ls.onDismissed(adImpl));
    }

    /**
     * Cancelling the timer first stops further countdown ticks; clearing the layer drops the ad
     * view, which fillDataToAdContainer re-adds on the next display.
     */
    protected void removeSplashAdContainer() {
        mTimeAnimSafety.ifPresent(ValueAnimator::cancel);
        mAdParentLayoutSafety.ifPresent(parentLayout -> {
            parentLayout.removeAllViews();
            parentLayout.setVisibility(View.GONE);
        });
    }

    /**
     * Countdown length in milliseconds, read from the ad's map; subclasses add to it.
     */
    protected long findCountdownTime() {
        return mapWrapper.opt("ad_time_out_key", 5000);
    }

    /**
     * Called with the seconds still remaining: once with the starting value, then on each change
     * down to 0.
     */
    protected abstract void countdown(long timeNum);

    @Override
    public SplashAd.SplashAdConfigBuilder buildLoadAdConf() {
        return mConfigBuild;
    }

    @Override
    public void onAdClicked(Ad ad) {
        mConfigBuild.getSplashAdListenerSafety().ifPresent(ls -> ls.onAdClicked(adImpl));
    }

    @Override
    public void onAdClose(Ad ad) {
        // A close is handled like the countdown ending, so listeners get onDismissed rather than a
        // separate close event.
        countdownEnd();
    }


    @Override
    public void onAdLoaded(Ad ad) {
        // Listeners learn of the load before rendering starts, so onAdLoaded comes before
        // onDisplayed or any render error.
        mConfigBuild.getSplashAdListenerSafety().ifPresent(ls -> ls.onAdLoaded(adImpl));
        //获取到广告渲染数据后,开始渲染布局
        fillDataToAdContainer();
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // The layer is hidden and any timer cancelled before the error reaches the listener.
        removeSplashAdContainer();
        mConfigBuild.getSplashAdListenerSafety().ifPresent(ls -> ls.onError(adImpl, adError));
    }

}

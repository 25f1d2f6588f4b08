/*
 * Native-rendered banner built on a wrapped SelfRenderAd. loadAd starts the load. The wrapped ad's
 * onAdLoaded callback tells the listener, then fills a layout container with title, description,
 * CTA text and clickable views, sizes it and adds it to the banner view. closeAd releases the
 * render data and empties the banner. A click schedules that close one second later. Subclasses
 * choose the layout through switchAdContainer and add extra styling in fillBasicStyle, which runs
 * after registration.
 */
package com.obvavo.ads.expand;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.obvavo.ads.Ad;
import com.obvavo.ads.BannerAd;
import com.obvavo.ads.R;
import com.obvavo.ads.SelfRenderBase;
import com.obvavo.ads.api.BannerAdApi;
import com.obvavo.ads.core.AdError;
import com.obvavo.ads.core.ClickStrategy;
import com.obvavo.ads.impl.BannerAdConfigBuildImpl;
import com.obvavo.ads.listen.BannerAdListener;
import com.obvavo.ads.manager.ObvavoAdConfSyncManager;
import com.obvavo.core.tool.LogTool;
import com.obvavo.core.tool.MapWrapper;
import com.obvavo.core.tool.ObjEmptySafety;
import com.obvavo.core.tool.ThreadTool;

import java.util.ArrayList;
import java.util.List;

/**
 * adImpl is the public BannerAd view that callbacks report to and that hosts the container;
 * mConfigBuild holds the caller's listener.
 */
public abstract class NativeBannerApi extends NativeBaseApi<BannerAdListener, BannerAdConfigBuildImpl, BannerAd> implements BannerAdApi {

    public NativeBannerApi(Activity activityContext, MapWrapper mapWrapper, BannerAd bannerAd) {
        super(activityContext, mapWrapper, new BannerAdConfigBuildImpl(), bannerAd);
    }

    @Override
    public void loadAd() {
        loadAd(mConfigBuild);
    }

    @Override
    public void loadAd(Ad.LoadAdConf conf) {
        // Loading goes to the wrapped self-render ad. Its result comes back through onAdLoaded or
        // onError, since the base constructor registered this object as its listener.
        mSelfRenderAd.loadAd();
    }

    /**
     * Runs only from onAdLoaded. Each failure path (not ready, invalid data, no container) reports
     * one AdError to the listener and leaves the banner untouched.
     */
    private void fillDataToAdContainer() {
        if (!isReady()) {
            mConfigBuild.getAdListenerSafety().ifPresent(listener -> listener.onError(adImpl, AdError.AD_NOT_READY));
            return;
        }
        // Invalid data is mapped to empty, so it takes the INVALID_AD_ERROR branch instead of
        // being rendered.
        mSelfRenderAd.getSelfRenderData()
            .map(data -> data.isInvalid() ? null : data)
            .ifNotPresent(() -> mConfigBuild.getAdListenerSafety().ifPresent(listener -> listener.onError(adImpl, AdError.INVALID_AD_ERROR)))
            .ifPresent(data -> {
                //选择当前使用哪个样式布局
                 switchAdContainer();

                // switchAdContainer must have set mCurrentAdContainerSafety; if it is still empty,
                // AD_CONTAINER_NULL is reported.
                mCurrentAdContainerSafety.ifNotPresent(() -> mConfigBuild.getAdListenerSafety().ifPresent(listener -> listener.onError(adImpl, AdError.AD_CONTAINER_NULL)))
                .map(adContainer -> {
                    // A View may have only one parent, and addView throws if the container is
                    // still attached. So the banner is emptied and the container is detached from
                    // any earlier parent before it is re-added.
                    adImpl.removeAllViews();
                    ViewParent parent = adContainer.getParent();
                    if (parent instanceof ViewGroup) {
                        ViewGroup viewGroup = (ViewGroup) parent;
                        viewGroup.removeView(adContainer);
                    }

                    // banner的宽度是matchparent, 高度是竖屏12%, 横屏18%
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Height is a share of the display height. For example, a landscape display
                    // 1080 px high gives (int)(1080 × 0.18) = 194 px, and a portrait display 2400
                    // px high gives 288 px. Any other orientation keeps WRAP_CONTENT.
                    if (mActivityContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        layoutParams.height = (int) (mActivityContext.getWindowManager().getDefaultDisplay().getHeight() * 0.18f);
                    } else if (mActivityContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        layoutParams.height = (int) (mActivityContext.getWindowManager().getDefaultDisplay().getHeight() * 0.12f);
                    }
                    adImpl.addView(adContainer, layoutParams);
                    return adContainer;
                }).ifPresent(adContainer -> {
                    //解析当前应该使用的点击策略
                    int clickStrategy = ObvavoAdConfSyncManager.Companion.parsingClickStrategyByGroup(mapWrapper.opt("adClickStrategyGroup", null));

                    //获取当前使用的ctabtn
                    TextView ctaBtn = adContainer.findViewById(R.id.native_banner_cta);
                    // A layout without the CTA id still renders; it only loses the button
                    // animation and the button as a click target.
                    if (ctaBtn == null) {
                        LogTool.e("NativeBannerApi", "current native banner ad container Does not contain Button with id 'native_banner_cta'");
                    } else {
                        //附加上按钮点击动画
                        attachAnimToCtaBtn(ctaBtn);
                    }

                    LogTool.d("NativeBannerApi", "clickStrategy = " + clickStrategy);
                    //allowClickViews 是允许点击的视图. 放进sdk,由它来处理点击逻辑.
                    List<View> allowClickViews = new ArrayList<>();
                    //根据用户的点击策略为素材注册点击事件
                    switch (clickStrategy) {
                        // Strategy 2 makes the CTA and the icon clickable, strategy 3 only the
                        // CTA. Any other code, including an unparsable group, adds the CTA and the
                        // whole container.
                        case ClickStrategy.AD_MATERIAL_AND_BUTTON_CLICK_CONSUMPTION_STRATEGY_CODE:
                            //点击可以为按钮或者图标
                            if (ctaBtn != null) {
                                allowClickViews.add(ctaBtn);
                            }
                            ObjEmptySafety.ofNullable(adContainer.findViewById(R.id.native_banner_icon))
                                    .map(element -> element instanceof View ? (View) element : null)
                                    .ifPresent(view -> {
                                        allowClickViews.add(view);
                                    });
                            break;
                        case ClickStrategy.BUTTON_CLICK_CONSUMPTION_STRATEGY_CODE:
                            //点击只能为按钮
                            if (ctaBtn != null) {
                                allowClickViews.add(ctaBtn);
                            }
                            break;
                        default:
                            //点击必须要为整个广告可点击
                            if (ctaBtn != null) {
                                allowClickViews.add(ctaBtn);
                            }
                            allowClickViews.add(adContainer);
                            break;
                    }
                    // The list can be empty only under strategies 2 or 3 when the matching views
                    // are absent; the whole container then becomes clickable so the ad is never
                    // unclickable.
                    if (allowClickViews.size() == 0) {
                        allowClickViews.add(adContainer);
                    }

                    //填充标题view
                    ObjEmptySafety.ofNullable(adContainer.findViewById(R.id.native_banner_title))
                    .map(element -> element instanceof TextView ? (TextView) element : null)
                    .ifPresent(titleView -> {
                        // Text views are handed to the render data as well as filled, so it knows
                        // which views hold its text.
                        titleView.setText(data.getAdTitle());
                        data.setTitleTextView(titleView);
                    })
                    .ifNotPresent(() -> LogTool.e("NativeBannerApi", "current native banner ad container Does not contain textview with id 'native_banner_title'"));

                    //填充描述view
                    ObjEmptySafety.ofNullable(adContainer.findViewById(R.id.native_banner_desc))
                    .map(element -> element instanceof TextView ? (TextView) element : null)
                    .ifPresent(descView -> {
                        descView.setText(data.getAdDesc());
                        data.setDescTextView(descView);
                    })
                    .ifNotPresent(() -> LogTool.e("NativeBannerApi", "current native banner ad container Does not contain textview with id 'native_banner_desc'"));

                    //填充cta按钮文案 view
                    ObjEmptySafety.ofNullable(ctaBtn)
                    .ifPresent(btnView -> {
                        // An empty or null CTA text falls back to the download string resource.
                        btnView.setText(TextUtils.isEmpty(data.getCtaText()) ? mActivityContext.getResources().getString(R.string.download) : data.getCtaText());
                        data.setCtaButton(btnView);
                    })
                    .ifNotPresent(() -> LogTool.e("NativeBannerApi", "current native banner ad container Does not contain Button with id 'native_banner_cta'"));

                    //添加关闭按钮
                    View closeBtn = ObjEmptySafety.ofNullable(adContainer.findViewById(R.id.native_banner_close))
                            .map(element -> element instanceof View ? (View) element : null)
                            .ifPresent(view -> {})
                            .ifNotPresent(() -> LogTool.e("NativeIntersApi", "current native inters ad container Does not contain Button with id 'native_inters_close'"))
                            .orElse(new View(mActivityContext));

                    //注册信息流原生广告
                    data.registerAdContainer(
                            mActivityContext,
                            adContainer,
                            adContainer.findViewById(R.id.native_banner_icon),
                            adContainer.findViewById(R.id.native_banner_bg),
                            adContainer.findViewById(R.id.native_banner_hint),
                            closeBtn,
                            allowClickViews);

                    //为每个版本布局实现实现自定义样式
                    fillBasicStyle(adContainer);
                });
            });
    }

    /**
     * Returns the same builder that loadAd() and every listener lookup use, so listeners set on it
     * take effect here.
     */
    @Override
    public BannerAd.BannerAdConfigBuilder buildLoadAdConf() {
        return mConfigBuild;
    }

    @Override
    public void closeAd() {
        // Release happens only when render data exists. The banner is emptied and onAdClose is
        // fired even when it does not.
        mSelfRenderAd.getSelfRenderData().ifPresent(SelfRenderBase.SelfRenderData::release);
        adImpl.removeAllViews();

        mConfigBuild.getAdListenerSafety().ifPresent(listener -> listener.onAdClose(adImpl));
    }

    @Override
    public void onAdClose(Ad ad) {
        // The wrapped ad's close goes through closeAd, so the listener gets exactly one onAdClose
        // per such event.
        closeAd();
    }

    @Override
    public void onError(Ad ad, AdError error) {
        mConfigBuild.getAdListenerSafety().ifPresent(listener -> listener.onError(adImpl, error));
    }

    @Override
    public void onAdLoaded(Ad ad) {
        mConfigBuild.getAdListenerSafety().ifPresent(listener -> listener.onAdLoaded(adImpl));
        // The listener hears onAdLoaded before the views are filled; a fill failure then arrives
        // as a later onError.
        fillDataToAdContainer();
    }

    @Override
    public void onAdClicked(Ad ad) {
        // The close is posted to the UI thread 1000 ms later, so the click is forwarded to the
        // listener first.
        ThreadTool.executeOnUiThreadDelay(() -> closeAd(), 1000);
        mConfigBuild.getAdListenerSafety().ifPresent(listener -> listener.onAdClicked(adImpl));
    }
}

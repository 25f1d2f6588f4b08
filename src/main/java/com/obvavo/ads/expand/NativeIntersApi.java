/*
 * Shows a self-rendered native ad as an interstitial inside a non-cancelable AlertDialog and
 * passes its lifecycle on to the interstitial listener. loadAd asks mSelfRenderAd to load. showAd
 * then takes the loaded data, gets a container from the subclass through switchAdContainer, and
 * fills the title, description and call-to-action views. It registers the clickable views chosen
 * by the click strategy, then shows and sizes the dialog. The dialog is closed by onAdClose, by
 * destroyAd or by the delayed close after a click, and each of these stops the CTA animation and
 * dismisses the dialog.
 */
package com.obvavo.ads.expand;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.obvavo.ads.Ad;
import com.obvavo.ads.InterstitialAd;
import com.obvavo.ads.R;
import com.obvavo.ads.api.InterstitialAdApi;
import com.obvavo.ads.core.AdError;
import com.obvavo.ads.core.ClickStrategy;
import com.obvavo.ads.impl.InterstitialAdConfigBuildImpl;
import com.obvavo.ads.listen.InterstitialAdListener;
import com.obvavo.ads.manager.ObvavoAdConfSyncManager;
import com.obvavo.core.tool.AndroidTool;
import com.obvavo.core.tool.LogTool;
import com.obvavo.core.tool.MapWrapper;
import com.obvavo.core.tool.ObjEmptySafety;
import com.obvavo.core.tool.ThreadTool;

import java.util.ArrayList;
import java.util.List;

public abstract class NativeIntersApi extends NativeBaseApi<InterstitialAdListener, InterstitialAdConfigBuildImpl, InterstitialAd> implements InterstitialAdApi {

    /**
     * Created once in the constructor and reused for every show. isShow reads its showing state.
     */
    protected AlertDialog mAlertDialog;

    public NativeIntersApi(Activity mainActivity, MapWrapper mapWrapper, InterstitialAd interstitialAd) {
        super(mainActivity, mapWrapper, new InterstitialAdConfigBuildImpl(), interstitialAd);
        // setCancelable(false) keeps back presses and outside touches from closing the dialog.
        mAlertDialog = new AlertDialog.Builder(mActivityContext, R.style.native_inters_ad_dialog)
                .setCancelable(false)
                .create();
    }

    @Override
    public void loadAd() {
        loadAd(mConfigBuild);
    }

    @Override
    public void loadAd(Ad.LoadAdConf conf) {
        // The conf argument is not read here. This only tells mSelfRenderAd to load.
        mSelfRenderAd.loadAd();
    }

    @Override
    public void showAd() {
        // A call made while the dialog is already showing does nothing and reports no error.
        if (!isShow()){
            // isHandledAdShow is true once valid data was found, even if no container could be
            // produced afterwards. In that case the listener gets AD_CONTAINER_NULL only, not
            // AD_NOT_READY.
            boolean isHandledAdShow = mSelfRenderAd.getSelfRenderData()
                    .map(data -> {
                        // Mapping to null empties the holder, so data that isn't ready or is
                        // invalid ends at the AD_NOT_READY error below.
                        if (!isReady() || data.isInvalid()){
                            return null;
                        }
                        return data;
                    })
                    .ifPresent(data -> {
                        // The subclass sets mCurrentAdContainerSafety here, and the steps below
                        // run only if it did.
                        switchAdContainer();
                        mCurrentAdContainerSafety.ifNotPresent(() -> {
                                    mConfigBuild.getAdListenerSafety().ifPresent(listener -> listener.onError(adImpl, AdError.AD_CONTAINER_NULL));
                                })
                                .map(container -> AndroidTool.unViewTreeBind(container))
                                .ifPresent(container -> {
                                    // The strategy comes from the adClickStrategyGroup entry of
                                    // mapWrapper, with null passed as the fallback value when it
                                    // is absent.
                                    int clickStrategy = ObvavoAdConfSyncManager.Companion.parsingClickStrategyByGroup(mapWrapper.opt("adClickStrategyGroup", null));
                                    //动画按钮
                                    TextView ctaTextView = container.findViewById(R.id.native_inters_cta);
                                    // A missing CTA view is only logged. The show still goes on,
                                    // without the button animation.
                                    if (ctaTextView == null){
                                        LogTool.e("NativeIntersApi", "current native inters ad container Does not contain Button with id 'native_inters_cta'");
                                    }else{
                                        attachAnimToCtaBtn(ctaTextView);
                                    }
                                    LogTool.d("NativeIntersApi", "clickStrategy = " + clickStrategy);
                                    List<View> clickable = new ArrayList<>();
                                    // Any code other than the two named strategies takes the
                                    // default branch, where the CTA button and the whole container
                                    // both count as clickable.
                                    switch (clickStrategy){
                                        default:
                                            //点击整个广告容器都能进行下载
                                            if (ctaTextView != null){
                                                clickable.add(ctaTextView);
                                            }
                                            clickable.add(container);
                                            break;
                                        // If native_inters_content is not found, only the CTA
                                        // button is added.
                                        case ClickStrategy.AD_MATERIAL_AND_BUTTON_CLICK_CONSUMPTION_STRATEGY_CODE:
                                            //点击图片或按钮才能够触发下载
                                            if (ctaTextView != null){
                                                clickable.add(ctaTextView);
                                            }
                                            ObjEmptySafety.ofNullable(container.findViewById(R.id.native_inters_content))
                                                    .map(view -> {
                                                        if (view instanceof View){
                                                            return (View)view;
                                                        }
                                                        return null;
                                                    })
                                                    .ifPresent(contentView -> {
                                                        clickable.add(contentView);
                                                    });
                                            break;
                                        case ClickStrategy.BUTTON_CLICK_CONSUMPTION_STRATEGY_CODE:
                                            //点击按钮进行下载
                                            if (ctaTextView != null){
                                                clickable.add(ctaTextView);
                                            }
                                            break;
                                    }
                                    // This keeps at least one clickable view. For example, the
                                    // button-only strategy in a layout without native_inters_cta
                                    // leaves the list empty, so the whole container is used.
                                    if (clickable.size() == 0){
                                        clickable.add(container);
                                    }
                                    //标题文本
                                    ObjEmptySafety.ofNullable(container.findViewById(R.id.native_inters_title))
                                            .map(view -> {
                                                if (view instanceof TextView){
                                                    return (TextView)view;
                                                }
                                                return null;
                                            })
                                            .ifPresent(titleView -> {
                                                titleView.setText(data.getAdTitle());
                                                data.setTitleTextView(titleView);
                                            })
                                            .ifNotPresent(() -> {
                                                LogTool.e("NativeIntersApi", "current native inters ad container Does not contain textview with id 'native_inters_title'");
                                            });
                                    //描述文本
                                    ObjEmptySafety.ofNullable(container.findViewById(R.id.native_inters_desc))
                                            .map(view -> {
                                                if (view instanceof TextView){
                                                    return (TextView)view;
                                                }
                                                return null;
                                            })
                                            .ifPresent(descView -> {
                                                descView.setText(data.getAdDesc());
                                                data.setDescTextView(descView);
                                            })
                                            .ifNotPresent(() -> {
                                                LogTool.e("NativeIntersApi", "current native inters ad container Does not contain textview with id 'native_inters_desc'");
                                            });
                                    //动作按钮
                                    ObjEmptySafety.ofNullable(ctaTextView)
                                            .ifPresent(ctaView -> {
                                                // An empty or null CTA text from the ad falls back
                                                // to the download string resource.
                                                ctaView.setText(TextUtils.isEmpty(data.getCtaText()) ? mActivityContext.getResources().getString(R.string.download) : data.getCtaText());
                                                data.setCtaButton(ctaView);
                                            })
                                            .ifNotPresent(() -> {
                                                LogTool.e("NativeIntersApi", "current native inters ad container Does not contain Button with id 'native_inters_cta'");
                                            });
                                    //关闭按钮
                                    View closeButton = ObjEmptySafety.ofNullable(container.findViewById(R.id.native_inters_close))
                                            .map(view -> {
                                                if (view instanceof View){
                                                    return (View)view;
                                                }
                                                return null;
                                            })
                                            .ifPresent(closeView -> {

                                            })
                                            .ifNotPresent(() -> {
                                                LogTool.e("NativeIntersApi", "current native inters ad container Does not contain Button with id 'native_inters_close'");
                                            }).orElse(new View(mActivityContext));
                                    //注册广告容器
                                    data.registerAdContainer(mActivityContext, container, null, container.findViewById(R.id.native_inters_content), container.findViewById(R.id.native_inters_hint), closeButton, clickable);
                                    // show comes before setContentView because the AlertDialog
                                    // builds its own layout when it is first created during show,
                                    // and that layout would replace any content set earlier. The
                                    // window size below is likewise set after show.
                                    mAlertDialog.show();
                                    mAlertDialog.setContentView(container);
                                    // Clears the dialog window's default padding so the container
                                    // reaches the window edges.
                                    mAlertDialog.getWindow().getDecorView().setPadding(0,0,0,0);
                                    if (mActivityContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                                        adaptLandScape();
                                    }else{
                                        // In portrait the window takes the full screen width and a
                                        // height of width / 4 * 5.5. For a 1080 px wide screen
                                        // that is 1080 / 4 = 270, times 5.5 = 1485 px.
                                        int screenWidth = mActivityContext.getWindowManager().getDefaultDisplay().getWidth();
                                        WindowManager.LayoutParams windowParams = mAlertDialog.getWindow().getAttributes();
                                        windowParams.width = screenWidth;
                                        windowParams.height = (int) ((screenWidth / 4f) * 5.5);
                                        mAlertDialog.getWindow().setAttributes(windowParams);
                                    }
                                    // onDisplayed fires before fillBasicStyle, so the subclass
                                    // styling is applied after the listener has been told the ad
                                    // is on screen.
                                    mConfigBuild.getAdListenerSafety().ifPresent(listener -> listener.onDisplayed(adImpl));
                                    fillBasicStyle(container);
                                });
                    })
                    .isPresent();
            if (!isHandledAdShow){
                mConfigBuild.getAdListenerSafety().ifPresent(it -> it.onError(adImpl, AdError.AD_NOT_READY));
            }
        }
    }

    /**
     * Called by showAd in landscape. It replaces the portrait sizing with MATCH_PARENT for both
     * width and height.
     */
    public void adaptLandScape(){
        WindowManager.LayoutParams windowParams = mAlertDialog.getWindow().getAttributes();
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        mAlertDialog.getWindow().setAttributes(windowParams);
    }

    @Override
    public void destroyAd() {
        // Releases the base resources first, then stops the CTA animation and dismisses the
        // dialog. Unlike onAdClose, this sends no onDismissed.
        super.destroyAd();
        closeAd();
    }

    private void closeAd(){
        // Shared by destroyAd, onAdClose and the delayed close after a click. It makes no listener
        // call itself.
        stopCtaAnim();
        mAlertDialog.dismiss();
    }

    @Override
    public boolean isShow() {
        // False when there is no dialog or it has been dismissed. showAd relies on this to skip
        // repeated shows, and the delayed click close relies on it to avoid a second onDismissed.
        return mAlertDialog != null && mAlertDialog.isShowing();
    }

    @Override
    public Activity getActivity() {
        return mActivityContext;
    }

    @Override
    public MapWrapper getMapWrapper() {
        return mapWrapper;
    }

    @Override
    public InterstitialAd.InterstitialAdConfigBuilder buildLoadAdConf() {
        // Returns the same builder object held in mConfigBuild, so settings made through it, such
        // as the listener, reach this instance.
        return mConfigBuild;
    }

    @Override
    public void onAdClose(Ad ad) {
        // Closes first and then tells the listener, so isShow already reports false inside
        // onDismissed.
        closeAd();
        mConfigBuild.getAdListenerSafety().ifPresent(it -> it.onDismissed(adImpl));
    }

    @Override
    public void onError(Ad ad, AdError error) {
        // The incoming ad argument is not passed on. The listener always sees adImpl together with
        // the same error.
        mConfigBuild.getAdListenerSafety().ifPresent(it -> it.onError(adImpl, error));
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // As with onError, the listener gets adImpl rather than the incoming ad.
        mConfigBuild.getAdListenerSafety().ifPresent(it -> it.onAdLoaded(adImpl));
    }

    @Override
    public void onAdClicked(Ad ad) {
        // The listener hears of the click at once. The dialog closes and onDismissed fires 1000 ms
        // later on the UI thread, unless the dialog was closed meanwhile.
        ThreadTool.executeOnUiThreadDelay(() -> {
            if (isShow()) {
                closeAd();
                mConfigBuild.getAdListenerSafety().ifPresent(it -> it.onDismissed(adImpl));
            }
        }, 1000);
        mConfigBuild.getAdListenerSafety().ifPresent(it -> it.onAdClicked(adImpl));
    }

}

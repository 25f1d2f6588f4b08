/*
 * Banner variant that always uses the native_banner layout. After registration it shows a bitmap
 * image in the native_banner_gif view and runs an endlessly repeating shake animation on it. The
 * animator is built once, gets its target when the view is filled, and is cancelled after the base
 * close.
 */
package com.obvavo.ads.expand;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.obvavo.ads.BannerAd;
import com.obvavo.ads.R;
import com.obvavo.ads.SelfRenderAdContainer;
import com.obvavo.core.tool.AnimationTool;
import com.obvavo.core.tool.ImageTool;
import com.obvavo.core.tool.LogTool;
import com.obvavo.core.tool.MapWrapper;
import com.obvavo.core.tool.ObjEmptySafety;

public class NativeBannerV1Impl extends NativeBannerApi {

    /**
     * Holds the inflated native_banner container so the layout is only inflated while this is
     * empty; later loads reuse the same view.
     */
    private final ObjEmptySafety<SelfRenderAdContainer> mV1Safety = ObjEmptySafety.createEmpty();
    private ObjectAnimator mHongBaoAnimator = null;

    public NativeBannerV1Impl(Activity activityContext, MapWrapper mapWrapper, BannerAd bannerAd) {
        super(activityContext, mapWrapper, bannerAd);
        // Created with no target, so nothing runs until fillBasicStyle sets the GIF view. INFINITE
        // with REVERSE makes it swing back and forth until closeAd cancels it.
        mHongBaoAnimator = AnimationTool.startShakeByPropertyAnim(null, 0.9F, 1.1F, 10, 1000);
        mHongBaoAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mHongBaoAnimator.setRepeatMode(ValueAnimator.REVERSE);
        mHongBaoAnimator.setInterpolator(new OvershootInterpolator());
    }

    @Override
    protected void switchAdContainer() {
        // Inflates into mV1Safety only when it is empty, makes whatever it holds the current
        // container, and logs when inflation did not yield a SelfRenderAdContainer.
        mV1Safety.ifNotPresent(v1 -> v1.set(inflateContainer(R.layout.native_banner)))
                .ifPresent(adContainer -> mCurrentAdContainerSafety.set(adContainer))
                .ifNotPresent(() -> LogTool.e("NativeBannerV1Impl", "inflate native express ad container failed : native_banner"));
    }

    @Override
    protected void fillBasicStyle(SelfRenderAdContainer adContainer) {
        //显示动态 红包gif
        ObjEmptySafety.ofNullable(adContainer.findViewById(R.id.native_banner_gif))
                .map(element -> element instanceof ImageView ? (ImageView) element : null)
                .ifPresent(view -> {
                    // The same animator is retargeted on every fill, so only the latest image view
                    // animates.
                    ImageTool.showImage(mActivityContext, R.mipmap.obvavo_ad_hongbao, view);
                    mHongBaoAnimator.setTarget(view);
                    mHongBaoAnimator.start();
                })
                .ifNotPresent(() -> LogTool.w("NativeBannerV1Impl", "current native banner ad container Does not contain textview with id 'native_banner_gif'"));
    }

    @Override
    public void closeAd() {
        //关闭广告时,全部释放资源
        super.closeAd();
        // Cancelled after the base close, which already released the data and removed the views.
        mHongBaoAnimator.cancel();
    }
}

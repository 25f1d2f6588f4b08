/*
 * Supplies the first splash layout for the base splash flow. It inflates the container once and
 * fills in the app icon, name and description. It also fades in the ad area, writes the ad's title
 * and description into the call-to-action view, shows a blurred background image and turns each
 * countdown tick into skip-button text. The countdown is lengthened by the fade-in duration.
 */
package com.obvavo.ads.expand;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.obvavo.ads.GlideBlurTransformation;
import com.obvavo.ads.R;
import com.obvavo.ads.SelfRenderAdContainer;
import com.obvavo.ads.SelfRenderBase;
import com.obvavo.ads.SplashAd;
import com.obvavo.core.tool.ImageTool;
import com.obvavo.core.tool.LogTool;
import com.obvavo.core.tool.MapWrapper;
import com.obvavo.core.tool.ObjEmptySafety;

public class NativeSplashV1Impl extends NativeSplashApi {

    /**
     * Fade-in time of the ad area in milliseconds, also added to the countdown: a 5000 ms timeout
     * becomes 7000 ms, counted from 7 to 0.
     */
    public static final long SHOW_AD_CONTENT_ANIM_DURATION = 2000L;
    /**
     * Holds the inflated layout, so it is built only on the first switchAdContainer call and
     * reused afterwards.
     */
    private final ObjEmptySafety<SelfRenderAdContainer> mV1Safety = ObjEmptySafety.createEmpty();

    public NativeSplashV1Impl(Activity activityContext, MapWrapper mapWrapper, SplashAd adImpl) {
        super(activityContext, mapWrapper, adImpl);
    }

    @Override
    protected void switchAdContainer() {
        // Inflation and header setup run only while the holder is empty; either way the held view,
        // if there is one, becomes the current container.
        mV1Safety.ifNotPresent(v1 -> {
            v1.set(inflateContainer(R.layout.native_splash_v1)).ifPresent(v -> {
                ObjEmptySafety.ofNullable(v.findViewById(R.id.native_splash_app_icon)).map(e -> e instanceof ImageView ? (ImageView) e : null).ifPresent(appIcon -> {
                    try {
                        //默认取ic_launcher本地图片
                        int localIcon = mActivityContext.getResources().getIdentifier("ic_launcher", "mipmap", mActivityContext.getPackageName());
                        ImageTool.showImage(mActivityContext, localIcon, appIcon);
                    } catch (Throwable ignored) {
                    }
                });
                ObjEmptySafety.ofNullable(v.findViewById(R.id.native_splash_app_name)).map(e -> e instanceof TextView ? (TextView) e : null).ifPresent(appName -> {
                    // Title and description come from the ad's map, falling back to the SDK name
                    // string and to an empty string.
                    appName.setText(mapWrapper.opt("splash_ad_title_key", mActivityContext.getString(R.string.sdk_name)));
                });
                ObjEmptySafety.ofNullable(v.findViewById(R.id.native_splash_app_desc)).map(e -> e instanceof TextView ? (TextView) e : null).ifPresent(appDesc -> {
                    appDesc.setText(mapWrapper.opt("splash_ad_desc_key", ""));
                });
            });
        }).ifPresent(v -> mCurrentAdContainerSafety.set(v))
                .ifNotPresent(() -> LogTool.e("NativeBannerV1Impl", "inflate native splash ad container failed : native_splash_v1"));
    }

    @Override
    protected long findCountdownTime() {
        return super.findCountdownTime() + SHOW_AD_CONTENT_ANIM_DURATION;
    }

    @Override
    protected void fillBasicStyle(SelfRenderAdContainer selfRenderAdContainer) {
        // Fades the ad area from fully transparent to opaque over the same 2000 ms that is added
        // to the countdown.
        ObjEmptySafety.ofNullable(selfRenderAdContainer.findViewById(R.id.native_splash_ad_anim)).map(e -> e instanceof View ? (View) e : null).ifPresent(adAnim -> {
            adAnim.setVisibility(View.VISIBLE);
            ObjectAnimator adContentAnim = ObjectAnimator.ofFloat(adAnim, "alpha", 0.0f, 1.0f);
            adContentAnim.setDuration(SHOW_AD_CONTENT_ANIM_DURATION);
            adContentAnim.start();
        });

        ObjEmptySafety.ofNullable(selfRenderAdContainer.findViewById(R.id.native_splash_cta)).map(e -> e instanceof TextView ? (TextView) e : null).ifPresent(cta -> {
            mSelfRenderAd.getSelfRenderData().ifPresent(selfRenderData -> {
                String adTitle = selfRenderData.getAdTitle();
                String adDesc = selfRenderData.getAdDesc();
                // Replaces the CTA text set by the base class: title "Game" with description "Fun"
                // gives "Game : Fun", while an empty title gives empty text even when a
                // description exists.
                cta.setText(TextUtils.isEmpty(adTitle) ? "" : adTitle + " : " + adDesc);
            });
        });

        ObjEmptySafety.ofNullable(selfRenderAdContainer.findViewById(R.id.native_splash_bg)).map(e -> e instanceof ImageView ? (ImageView) e : null).ifPresent(bg -> {
            // The image is drawn blurred, and the loader is chosen by the image's runtime type;
            // any type other than String, Bitmap or Drawable leaves the background unset.
            mSelfRenderAd.getSelfRenderData().map(SelfRenderBase.SelfRenderData::getImage).ifPresent(image -> {
                if (image instanceof String) {
                    ImageTool.showImage(mActivityContext, (String) image, bg, true, RequestOptions.bitmapTransform(new GlideBlurTransformation(mActivityContext)));
                } else if (image instanceof Bitmap) {
                    ImageTool.showImage(mActivityContext, (Bitmap) image, bg, true, RequestOptions.bitmapTransform(new GlideBlurTransformation(mActivityContext)));
                } else if (image instanceof Drawable) {
                    ImageTool.showImage(mActivityContext, (Drawable) image, bg, true, RequestOptions.bitmapTransform(new GlideBlurTransformation(mActivityContext)));
                }
            });
        });
    }

    @Override
    protected void countdown(long countdownNum) {
        // The close view doubles as the skip button and gets the remaining seconds formatted into
        // the jump string; a close view that is not a TextView is left unchanged.
        mCurrentAdContainerSafety.map(c -> {
            View closeView = c.findViewById(R.id.native_splash_close);
            return closeView instanceof TextView ? (TextView) closeView : null;
        }).ifPresent(skipBtn -> {
            skipBtn.setText(mActivityContext.getString(R.string.jump, countdownNum));
        });
    }

}

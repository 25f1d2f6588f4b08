/*
 * Shows one of two V1 interstitial layouts, left or right, chosen by a random boolean, and applies
 * the V1 images to it. Each side's container is inflated the first time that side is picked and
 * cached in its own holder before it becomes the current container. The static fillV1Style is also
 * called by the mixed-style class for its V1 containers.
 */
package com.obvavo.ads.expand;

import android.app.Activity;
import android.view.View;

import com.obvavo.ads.InterstitialAd;
import com.obvavo.ads.R;
import com.obvavo.ads.SelfRenderAdContainer;
import com.obvavo.core.tool.ImageTool;
import com.obvavo.core.tool.LogTool;
import com.obvavo.core.tool.MapWrapper;
import com.obvavo.core.tool.ObjEmptySafety;
import com.obvavo.core.tool.RandomTool;

public class NativeIntersV1Impl extends NativeIntersApi {

    private final ObjEmptySafety<SelfRenderAdContainer> mLeftV1Safety = ObjEmptySafety.createEmpty();
    private final ObjEmptySafety<SelfRenderAdContainer> mRightV1Safety = ObjEmptySafety.createEmpty();

    public NativeIntersV1Impl(Activity activity, MapWrapper params, InterstitialAd ad) {
        super(activity, params, ad);
    }

    @Override
    protected void switchAdContainer() {
        // True picks the left layout and false the right. A side is inflated only while its holder
        // is empty, and the error is logged if the holder is still empty afterwards.
        if (RandomTool.sRandom.nextBoolean()) {
            mLeftV1Safety.ifNotPresent(safety -> safety.set(inflateContainer(R.layout.native_inters_v1_left)))
                    .ifPresent(container -> mCurrentAdContainerSafety.set(container))
                    .ifNotPresent(() -> LogTool.e("NativeIntersV1Impl", "inflate native inters ad container failed : native_inters_v1_left"));
        } else {
            mRightV1Safety.ifNotPresent(safety -> safety.set(inflateContainer(R.layout.native_inters_v1_right)))
                    .ifPresent(container -> mCurrentAdContainerSafety.set(container))
                    .ifNotPresent(() -> LogTool.e("NativeIntersV1Impl", "inflate native inters ad container failed : native_inters_v1_right"));
        }
    }

    @Override
    protected void fillBasicStyle(SelfRenderAdContainer container) {
        fillV1Style(mActivityContext, container);
    }

    /**
     * Sets the background and close images and the call-to-action background. A layout without the
     * native_inters_cta view is left without that background instead of failing.
     */
    public static void fillV1Style(Activity activity, SelfRenderAdContainer container) {
        ImageTool.showImage(activity, R.mipmap.native_inters_v1_bg, container.findViewById(R.id.native_inters_bg),
                false);
        ImageTool.showImage(activity, R.mipmap.native_inters_v1_close, container.findViewById(R.id.native_inters_close));
        View ctaView = container.findViewById(R.id.native_inters_cta);
        if (ctaView != null) {
            ctaView.setBackgroundResource(R.mipmap.native_inters_v1_cta);
        }
    }
}

/*
 * Shows one of two V2 interstitial layouts, left or right, chosen by a random boolean, and applies
 * the V2 images to it. Each side is inflated the first time it is picked and cached in its own
 * holder, then set as the current container. The static fillV2Style is also called by the
 * mixed-style class for its V2 containers.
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

public class NativeIntersV2Impl extends NativeIntersApi {

    private final ObjEmptySafety<SelfRenderAdContainer> mLeftV2Safety = ObjEmptySafety.createEmpty();
    private final ObjEmptySafety<SelfRenderAdContainer> mRightV2Safety = ObjEmptySafety.createEmpty();

    public NativeIntersV2Impl(Activity activity, MapWrapper params, InterstitialAd ad) {
        super(activity, params, ad);
    }

    @Override
    protected void switchAdContainer() {
        // True picks the left layout and false the right. A side is inflated only while its holder
        // is empty, and the error is logged if the holder is still empty afterwards.
        if (RandomTool.sRandom.nextBoolean()) {
            mLeftV2Safety.ifNotPresent(safety -> safety.set(inflateContainer(R.layout.native_inters_v2_left)))
                    .ifPresent(container -> mCurrentAdContainerSafety.set(container))
                    .ifNotPresent(() -> LogTool.e("NativeIntersV2Impl", "inflate native inters ad container failed : native_inters_v2_left"));
        } else {
            mRightV2Safety.ifNotPresent(safety -> safety.set(inflateContainer(R.layout.native_inters_v2_right)))
                    .ifPresent(container -> mCurrentAdContainerSafety.set(container))
                    .ifNotPresent(() -> LogTool.e("NativeIntersV2Impl", "inflate native inters ad container failed : native_inters_v2_right"));
        }
    }

    @Override
    protected void fillBasicStyle(SelfRenderAdContainer container) {
        fillV2Style(mActivityContext, container);
    }

    /**
     * Besides the background, close and call-to-action images used by the V1 style, this style
     * also fills the native_inters_gif view with an extra image. The cta background is set only
     * when the layout has that view.
     */
    public static void fillV2Style(Activity activity, SelfRenderAdContainer container) {
        ImageTool.showImage(activity, R.mipmap.native_inters_v2_bg, container.findViewById(R.id.native_inters_bg),
                false);
        ImageTool.showImage(activity, R.mipmap.native_inters_v2_close, container.findViewById(R.id.native_inters_close), false);
        ImageTool.showImage(activity, R.mipmap.native_inters_v2_yinxing, container.findViewById(R.id.native_inters_gif), false);
        View ctaView = container.findViewById(R.id.native_inters_cta);
        if (ctaView != null) {
            ctaView.setBackgroundResource(R.mipmap.native_inters_v2_cta);
        }
    }
}

/*
 * Shows one of two V4 interstitial layouts, left or right, chosen by a random boolean, and applies
 * the V4 images to it. Each side is inflated the first time it is picked and cached in its own
 * holder, then set as the current container. The static fillV4Style is also called by the
 * mixed-style class for its V4 containers.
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

public class NativeIntersV4Impl extends NativeIntersApi {

    private final ObjEmptySafety<SelfRenderAdContainer> mLeftV4Safety = ObjEmptySafety.createEmpty();
    private final ObjEmptySafety<SelfRenderAdContainer> mRightV4Safety = ObjEmptySafety.createEmpty();

    public NativeIntersV4Impl(Activity activity, MapWrapper params, InterstitialAd ad) {
        super(activity, params, ad);
    }

    @Override
    protected void switchAdContainer() {
        // True picks the left layout and false the right. A side is inflated only while its holder
        // is empty, and the error is logged if the holder is still empty afterwards.
        if (RandomTool.sRandom.nextBoolean()) {
            mLeftV4Safety.ifNotPresent(safety -> safety.set(inflateContainer(R.layout.native_inters_v4_left)))
                    .ifPresent(container -> mCurrentAdContainerSafety.set(container))
                    .ifNotPresent(() -> LogTool.e("NativeIntersV4Impl", "inflate native inters ad container failed : native_inters_v4_left"));
        } else {
            mRightV4Safety.ifNotPresent(safety -> safety.set(inflateContainer(R.layout.native_inters_v4_right)))
                    .ifPresent(container -> mCurrentAdContainerSafety.set(container))
                    .ifNotPresent(() -> LogTool.e("NativeIntersV4Impl", "inflate native inters ad container failed : native_inters_v4_right"));
        }
    }

    @Override
    protected void fillBasicStyle(SelfRenderAdContainer container) {
        fillV4Style(mActivityContext, container);
    }

    /**
     * Fills the background, the native_inters_gif view and a separate native_inter_gif_caidai
     * view, and sets the cta background only if that view exists. Unlike the other styles, it sets
     * no close image, so the close button keeps whatever the layout itself provides.
     */
    public static void fillV4Style(Activity activity, SelfRenderAdContainer container) {
        ImageTool.showImage(activity, R.mipmap.native_inters_v4_bg, container.findViewById(R.id.native_inters_bg),
                false);
        ImageTool.showImage(activity, R.mipmap.native_inters_v4_longzhou_hong,
                container.findViewById(R.id.native_inters_gif), false);
        ImageTool.showImage(activity, R.mipmap.native_inters_v4_caidai,
                container.findViewById(R.id.native_inter_gif_caidai), false);
        View ctaView = container.findViewById(R.id.native_inters_cta);
        if (ctaView != null) {
            ctaView.setBackgroundResource(R.mipmap.native_inters_v4_cta);
        }
    }
}

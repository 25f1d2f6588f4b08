/*
 * Shows one of two V3 interstitial layouts, left or right, chosen by a random boolean, and applies
 * the V3 images to it. Each side is inflated the first time it is picked and cached in its own
 * holder, then set as the current container. The static fillV3Style is also called by the
 * mixed-style class for its V3 containers.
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

public class NativeIntersV3Impl extends NativeIntersApi {

    private final ObjEmptySafety<SelfRenderAdContainer> mLeftV3Safety = ObjEmptySafety.createEmpty();
    private final ObjEmptySafety<SelfRenderAdContainer> mRightV3Safety = ObjEmptySafety.createEmpty();

    public NativeIntersV3Impl(Activity activity, MapWrapper params, InterstitialAd ad) {
        super(activity, params, ad);
    }

    @Override
    protected void switchAdContainer() {
        // True picks the left layout and false the right. A side is inflated only while its holder
        // is empty, and the error is logged if the holder is still empty afterwards.
        if (RandomTool.sRandom.nextBoolean()) {
            mLeftV3Safety.ifNotPresent(safety -> safety.set(inflateContainer(R.layout.native_inters_v3_left)))
                    .ifPresent(container -> mCurrentAdContainerSafety.set(container))
                    .ifNotPresent(() -> LogTool.e("NativeIntersV3Impl", "inflate native inters ad container failed : native_inters_v3_left"));
        } else {
            mRightV3Safety.ifNotPresent(safety -> safety.set(inflateContainer(R.layout.native_inters_v3_right)))
                    .ifPresent(container -> mCurrentAdContainerSafety.set(container))
                    .ifNotPresent(() -> LogTool.e("NativeIntersV3Impl", "inflate native inters ad container failed : native_inters_v3_right"));
        }
    }

    @Override
    protected void fillBasicStyle(SelfRenderAdContainer container) {
        fillV3Style(mActivityContext, container);
    }

    /**
     * Unlike the V1 and V2 styles, this one sets no background image. It fills the
     * native_inters_gif view and the close button, and sets the cta background only when that view
     * exists. The close button uses the same resource as the V2 style, so changing
     * native_inters_v2_close changes both styles.
     */
    public static void fillV3Style(Activity activity, SelfRenderAdContainer container) {
        ImageTool.showImage(activity, R.mipmap.native_inters_v3_shitou, container.findViewById(R.id.native_inters_gif));
        ImageTool.showImage(activity, R.mipmap.native_inters_v2_close, container.findViewById(R.id.native_inters_close));
        View ctaView = container.findViewById(R.id.native_inters_cta);
        if (ctaView != null) {
            ctaView.setBackgroundResource(R.mipmap.native_inters_v3_cta);
        }
    }
}

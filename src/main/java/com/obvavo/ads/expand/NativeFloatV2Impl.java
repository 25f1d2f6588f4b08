/*
 * Shows the floating icon ad in the self_render_float_ad_v2 layout and puts the v2 background
 * image on its gif view. The layout is inflated on the first switchAdContainer call, and the same
 * container is reused on later calls.
 */
package com.obvavo.ads.expand;

import android.app.Activity;

import com.obvavo.ads.FloatIconAd;
import com.obvavo.ads.R;
import com.obvavo.ads.SelfRenderAdContainer;
import com.obvavo.core.tool.ImageTool;
import com.obvavo.core.tool.LogTool;
import com.obvavo.core.tool.MapWrapper;
import com.obvavo.core.tool.ObjEmptySafety;

public class NativeFloatV2Impl extends NativeFloatIconApi {

    private final ObjEmptySafety<SelfRenderAdContainer> mV2Safety = ObjEmptySafety.createEmpty();

    public NativeFloatV2Impl(Activity mainActivity, MapWrapper mapWrapper, FloatIconAd floatIconAd) {
        super(mainActivity, mapWrapper, floatIconAd);
    }

    @Override
    protected void switchAdContainer() {
        // If inflation leaves the holder empty, the error is logged and mCurrentAdContainerSafety
        // is left as it was. The next call tries the inflation again.
        mV2Safety.ifNotPresent(it -> it.set(inflateContainer(R.layout.self_render_float_ad_v2)))
                .ifPresent(it -> mCurrentAdContainerSafety.set(it))
                .ifNotPresent(() -> {
                    LogTool.e("NativeFloatV1Impl", "inflate native float ad container failed : self_render_float_ad_v2");
                });
    }

    @Override
    protected void fillBasicStyle(SelfRenderAdContainer container) {
        fillV2Style(mActivityContext, container);
    }

    /**
     * This is static so that NativeFloatMSImpl can style its own v2 container with it. The
     * container must hold a view with id self_render_float_ad_gif_view.
     */
    public static void fillV2Style(Activity activity, SelfRenderAdContainer container){
        LogTool.d("NativeFloatV2Impl", "start native float v2 gif anim");
        ImageTool.showImage(activity, R.mipmap.obvavo_ad_float_v2_bg, container.findViewById(R.id.self_render_float_ad_gif_view));
    }

}

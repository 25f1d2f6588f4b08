/*
 * Floating icon ad that inflates the self_render_float_ad_v1 layout once, keeps it in its own
 * holder and reuses it on each later switchAdContainer call. Its fillBasicStyle hook hands the
 * container to the static fillV40Style.
 */
package com.obvavo.ads.expand;

import android.app.Activity;

import com.obvavo.ads.FloatIconAd;
import com.obvavo.ads.R;
import com.obvavo.ads.SelfRenderAdContainer;
import com.obvavo.core.tool.LogTool;
import com.obvavo.core.tool.MapWrapper;
import com.obvavo.core.tool.ObjEmptySafety;

public class NativeFloatV40Impl extends NativeFloatIconApi {

    private final ObjEmptySafety<SelfRenderAdContainer> mV40Safety = ObjEmptySafety.createEmpty();

    public NativeFloatV40Impl(Activity mainActivity, MapWrapper mapWrapper, FloatIconAd floatIconAd) {
        super(mainActivity, mapWrapper, floatIconAd);
    }

    @Override
    protected void switchAdContainer() {
        // While the holder is empty, each call attempts the inflation and logs an error if the
        // holder stays empty. Once the holder is set, the cached container becomes the current one
        // on every call.
        mV40Safety.ifNotPresent(it -> it.set(inflateContainer(R.layout.self_render_float_ad_v1)))
                .ifPresent(it -> mCurrentAdContainerSafety.set(it))
                .ifNotPresent(() -> {
                    LogTool.e("NativeFloatV1Impl", "inflate native float ad container failed : self_render_float_ad_v4 , NativeFloatV40Impl");
                });
    }

    @Override
    protected void fillBasicStyle(SelfRenderAdContainer container) {
        fillV40Style(mActivityContext, container);
    }

    public static void fillV40Style(Activity activity, SelfRenderAdContainer container){
    }

}

/*
 * Shows a floating icon ad in one of four layouts, picked at random on each switchAdContainer
 * call, and then styles it the same way the single-layout classes do. Each layout is inflated at
 * most once into its own holder and reused after that, so over time up to four containers stay
 * cached. switchAdContainer has to run before fillBasicStyle, because the styling step finds the
 * layout by comparing the given container with those cached holders.
 */
package com.obvavo.ads.expand;

import android.app.Activity;

import com.obvavo.ads.FloatIconAd;
import com.obvavo.ads.R;
import com.obvavo.ads.SelfRenderAdContainer;
import com.obvavo.core.tool.LogTool;
import com.obvavo.core.tool.MapWrapper;
import com.obvavo.core.tool.ObjEmptySafety;
import com.obvavo.core.tool.RandomTool;

public class NativeFloatMSImpl extends NativeFloatIconApi{

    /**
     * Each layout from v1 to v4 has its own lazily filled holder, and fillBasicStyle relies on
     * these references to tell the layouts apart.
     */
    private final ObjEmptySafety<SelfRenderAdContainer> mV1Safety = ObjEmptySafety.createEmpty();
    private final ObjEmptySafety<SelfRenderAdContainer> mV2Safety = ObjEmptySafety.createEmpty();
    private final ObjEmptySafety<SelfRenderAdContainer> mV3Safety = ObjEmptySafety.createEmpty();
    private final ObjEmptySafety<SelfRenderAdContainer> mV4Safety = ObjEmptySafety.createEmpty();

    public NativeFloatMSImpl(Activity mainActivity, MapWrapper mapWrapper, FloatIconAd floatIconAd) {
        super(mainActivity, mapWrapper, floatIconAd);
    }

    @Override
    protected void switchAdContainer() {
        // nextInt(4) yields 0 to 3 with equal chance, one case per layout. The chosen container
        // becomes mCurrentAdContainerSafety. If the holder is still empty after the inflate
        // attempt, the error is logged, the current container is left unchanged, and the next pick
        // of that case tries again.
        switch (RandomTool.sRandom.nextInt(4)){
            case 0:
                mV1Safety.ifNotPresent(it -> it.set(inflateContainer(R.layout.self_render_float_ad_v1)))
                        .ifPresent(it -> mCurrentAdContainerSafety.set(it))
                        .ifNotPresent(() -> {
                            LogTool.e("NativeFloatV1Impl", "inflate native float ad container failed : self_render_float_ad_v1");
                        });
                break;
            case 1:
                mV2Safety.ifNotPresent(it -> it.set(inflateContainer(R.layout.self_render_float_ad_v2)))
                        .ifPresent(it -> mCurrentAdContainerSafety.set(it))
                        .ifNotPresent(() -> {
                            LogTool.e("NativeFloatV1Impl", "inflate native float ad container failed : self_render_float_ad_v2");
                        });
                break;
            case 2:
                mV3Safety.ifNotPresent(it -> it.set(inflateContainer(R.layout.self_render_float_ad_v3)))
                        .ifPresent(it -> mCurrentAdContainerSafety.set(it))
                        .ifNotPresent(() -> {
                            LogTool.e("NativeFloatV1Impl", "inflate native float ad container failed : self_render_float_ad_v3");
                        });
                break;
            case 3:
                mV4Safety.ifNotPresent(it -> it.set(inflateContainer(R.layout.self_render_float_ad_v4)))
                        .ifPresent(it -> mCurrentAdContainerSafety.set(it))
                        .ifNotPresent(() -> {
                            LogTool.e("NativeFloatV1Impl", "inflate native float ad container failed : self_render_float_ad_v4");
                        });
                break;
        }
    }

    @Override
    protected void fillBasicStyle(SelfRenderAdContainer container) {
        // Matching is by reference, so a container inflated anywhere else, even from the same
        // layout, matches no holder and gets no styling.
        if (mV1Safety.isPresent() && mV1Safety.get() == container){
            NativeFloatV1Impl.fillV1Style(mActivityContext, container);
        }else if (mV2Safety.isPresent() && mV2Safety.get() == container){
            NativeFloatV2Impl.fillV2Style(mActivityContext, container);
        }else if (mV3Safety.isPresent() && mV3Safety.get() == container){
            NativeFloatV3Impl.fillV3Style(mActivityContext, container);
        }else if (mV4Safety.isPresent() && mV4Safety.get() == container){
            NativeFloatV4Impl.fillV4Style(mActivityContext, container);
        }
    }

}

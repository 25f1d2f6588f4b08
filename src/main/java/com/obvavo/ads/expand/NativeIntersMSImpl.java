/*
 * Randomly picks one of eight interstitial layouts, four styles each in a left and a right
 * variant, and then styles the picked container to match. switchAdContainer inflates a layout the
 * first time it is drawn, keeps it in that layout's own holder and points the inherited
 * current-container holder at it. fillBasicStyle later works out which holder owns a given
 * container and calls the matching single-style class's static style method. The holders are
 * shared state between the two methods, so a container gets styled only if it came from this
 * instance's switchAdContainer.
 */
package com.obvavo.ads.expand;

import android.app.Activity;

import com.obvavo.ads.InterstitialAd;
import com.obvavo.ads.R;
import com.obvavo.ads.SelfRenderAdContainer;
import com.obvavo.core.tool.LogTool;
import com.obvavo.core.tool.MapWrapper;
import com.obvavo.core.tool.ObjEmptySafety;
import com.obvavo.core.tool.RandomTool;

/**
 * 从多个视图中随机展示一个
 */
public class NativeIntersMSImpl extends NativeIntersApi {

    /**
     * Each holder starts empty and caches the container inflated from one layout. The layout is
     * inflated again only while its holder is still empty, so after one success the same view is
     * reused each time its case is drawn.
     */
    private final ObjEmptySafety<SelfRenderAdContainer> mLeftV1Safety = ObjEmptySafety.createEmpty();
    private final ObjEmptySafety<SelfRenderAdContainer> mRightV1Safety = ObjEmptySafety.createEmpty();
    private final ObjEmptySafety<SelfRenderAdContainer> mLeftV2Safety = ObjEmptySafety.createEmpty();
    private final ObjEmptySafety<SelfRenderAdContainer> mRightV2Safety = ObjEmptySafety.createEmpty();

    /**
     * The V3 and V4 pairs follow the same left/right pattern as the V1 and V2 pairs above.
     */
    private final ObjEmptySafety<SelfRenderAdContainer> mLeftV3Safety = ObjEmptySafety.createEmpty();
    private final ObjEmptySafety<SelfRenderAdContainer> mRightV3Safety = ObjEmptySafety.createEmpty();
    private final ObjEmptySafety<SelfRenderAdContainer> mLeftV4Safety = ObjEmptySafety.createEmpty();
    private final ObjEmptySafety<SelfRenderAdContainer> mRightV4Safety = ObjEmptySafety.createEmpty();

    /**
     * Activity, params and ad are only forwarded to the base class; beyond its eight lazily filled
     * holders this subclass keeps no state of its own.
     */
    public NativeIntersMSImpl(Activity activity, MapWrapper params, InterstitialAd ad) {
        super(activity, params, ad);
    }

    @Override
    protected void switchAdContainer() {
        // The draw of 0 to 7 maps one case to each layout: even numbers choose a left variant and
        // odd numbers a right one. A value that matches no case leaves the current container as it
        // was.
        switch (RandomTool.sRandom.nextInt(8)) {
            case 0:
                // The chain works in three steps. It inflates and stores the layout only while the
                // holder is empty, then hands a present container to the current-container holder,
                // and logs an error if the holder is still empty after inflating. The log tag
                // reuses the single-style class name, so errors from this class appear under that
                // tag.
                mLeftV1Safety.ifNotPresent(safety -> safety.set(inflateContainer(R.layout.native_inters_v1_left)))
                        .ifPresent(container -> mCurrentAdContainerSafety.set(container))
                        .ifNotPresent(() -> LogTool.e("NativeIntersV1Impl", "inflate native inters ad container failed : native_inters_v1_left"));
                break;
            case 1:
                mRightV1Safety.ifNotPresent(safety -> safety.set(inflateContainer(R.layout.native_inters_v1_right)))
                        .ifPresent(container -> mCurrentAdContainerSafety.set(container))
                        .ifNotPresent(() -> LogTool.e("NativeIntersV1Impl", "inflate native inters ad container failed : native_inters_v1_right"));
                break;
            case 2:
                mLeftV2Safety.ifNotPresent(safety -> safety.set(inflateContainer(R.layout.native_inters_v2_left)))
                        .ifPresent(container -> mCurrentAdContainerSafety.set(container))
                        .ifNotPresent(() -> LogTool.e("NativeIntersV2Impl", "inflate native inters ad container failed : native_inters_v2_left"));
                break;
            case 3:
                mRightV2Safety.ifNotPresent(safety -> safety.set(inflateContainer(R.layout.native_inters_v2_right)))
                        .ifPresent(container -> mCurrentAdContainerSafety.set(container))
                        .ifNotPresent(() -> LogTool.e("NativeIntersV2Impl", "inflate native inters ad container failed : native_inters_v2_right"));
                break;
            case 4:
                mLeftV3Safety.ifNotPresent(safety -> safety.set(inflateContainer(R.layout.native_inters_v3_left)))
                        .ifPresent(container -> mCurrentAdContainerSafety.set(container))
                        .ifNotPresent(() -> LogTool.e("NativeIntersV3Impl", "inflate native inters ad container failed : native_inters_v3_left"));
                break;
            case 5:
                mRightV3Safety.ifNotPresent(safety -> safety.set(inflateContainer(R.layout.native_inters_v3_right)))
                        .ifPresent(container -> mCurrentAdContainerSafety.set(container))
                        .ifNotPresent(() -> LogTool.e("NativeIntersV3Impl", "inflate native inters ad container failed : native_inters_v3_right"));
                break;
            case 6:
                mLeftV4Safety.ifNotPresent(safety -> safety.set(inflateContainer(R.layout.native_inters_v4_left)))
                        .ifPresent(container -> mCurrentAdContainerSafety.set(container))
                        .ifNotPresent(() -> LogTool.e("NativeIntersV4Impl", "inflate native inters ad container failed : native_inters_v4_left"));
                break;
            case 7:
                mRightV4Safety.ifNotPresent(safety -> safety.set(inflateContainer(R.layout.native_inters_v4_right)))
                        .ifPresent(container -> mCurrentAdContainerSafety.set(container))
                        .ifNotPresent(() -> LogTool.e("NativeIntersV4Impl", "inflate native inters ad container failed : native_inters_v4_right"));
                break;
        }
    }

    @Override
    protected void fillBasicStyle(SelfRenderAdContainer container) {
        // Containers are matched by reference identity against each holder, with presence checked
        // first, so only containers inflated by switchAdContainer qualify. For example, a
        // container inflated from native_inters_v2_right equals mRightV2Safety.get() and gets the
        // V2 style. A container found in no holder gets no basic style at all.
        if ((mLeftV1Safety.isPresent() && mLeftV1Safety.get() == container)
                || (mRightV1Safety.isPresent() && mRightV1Safety.get() == container)) {
            NativeIntersV1Impl.fillV1Style(mActivityContext, container);
        } else if ((mLeftV2Safety.isPresent() && mLeftV2Safety.get() == container)
                || (mRightV2Safety.isPresent() && mRightV2Safety.get() == container)) {
            NativeIntersV2Impl.fillV2Style(mActivityContext, container);
        } else if ((mLeftV3Safety.isPresent() && mLeftV3Safety.get() == container)
                || (mRightV3Safety.isPresent() && mRightV3Safety.get() == container)) {
            NativeIntersV3Impl.fillV3Style(mActivityContext, container);
        } else if ((mLeftV4Safety.isPresent() && mLeftV4Safety.get() == container)
                || (mRightV4Safety.isPresent() && mRightV4Safety.get() == container)) {
            NativeIntersV4Impl.fillV4Style(mActivityContext, container);
        }
    }
}

package com.standin.ads;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvavo.ads.AdSafety;
import com.obvavo.ads.AdType;
import com.obvavo.ads.MediaView;
import com.obvavo.ads.SelfRenderAd;
import com.obvavo.ads.SelfRenderAdContainer;
import com.obvavo.ads.SelfRenderBase;
import com.obvavo.ads.api.SelfRenderAdApi;
import com.obvavo.ads.core.AdError;
import com.obvavo.ads.core.AdLoaderFactory;
import com.obvavo.ads.core.AdProcess;
import com.obvavo.ads.impl.SelfRenderAdConfBuildImpl;
import com.obvavo.core.tool.MapWrapper;
import com.obvavo.core.tool.ObjEmptySafety;
import com.obvavo.core.tool.ThreadTool;

import java.util.List;

/**
 * Stand-in self-render ad: loadAd delivers, on the UI thread, plain material made for the
 * placement (title, description, CTA text, a solid image in a colour of its own and a solid
 * icon in the opposite hue); an empty placement id is an error.
 */
public class StandInSelfRenderAdApi extends AdSafety<SelfRenderAd, SelfRenderAdConfBuildImpl, SelfRenderBase.SelfRenderData, Object>
        implements SelfRenderAdApi {

    private boolean mDestroyed;

    public StandInSelfRenderAdApi(Activity activity, MapWrapper mapWrapper, SelfRenderAd selfRenderAd) {
        super(activity, mapWrapper, selfRenderAd, new SelfRenderAdConfBuildImpl());
    }

    @Override
    public void loadAd() {
        ThreadTool.executeOnUiThread(() -> {
            if (mDestroyed) {
                return;
            }
            String placementId = getPlacementId();
            if (TextUtils.isEmpty(placementId)) {
                AdLoaderFactory.printAdProcess(AdProcess.load_ad_failed, mObvavoAd, mAgentAdSafety);
                mObvavoLoadAdConf.getListenerSafety().ifPresent(l -> l.onError(mObvavoAd, new AdError("empty placement id")));
                return;
            }
            mAgentAdSafety.set(new Material(placementId));
            AdLoaderFactory.printAdProcess(AdProcess.load_ad_success, mObvavoAd, mAgentAdSafety);
            mObvavoLoadAdConf.getListenerSafety().ifPresent(l -> l.onAdLoaded(mObvavoAd));
        });
    }

    @Override
    public void destroyAd() {
        mDestroyed = true;
        mAgentAdSafety.ifPresent(SelfRenderBase.SelfRenderData::release);
    }

    @Override
    public boolean isReady() {
        return !mDestroyed && mAgentAdSafety.map(data -> data.isInvalid() ? null : data).isPresent();
    }

    @Override
    public String getPlacementId() {
        return mapWrapper.opt("ad_placement_id", "");
    }

    @Override
    public AdType getAdType() {
        return mapWrapper.opt("adType", AdType.SELF_RENDER_AD);
    }

    @Override
    public SelfRenderBase.SelfRenderAdConfBuilder buildLoadAdConf() {
        return mObvavoLoadAdConf;
    }

    @Override
    public ObjEmptySafety<SelfRenderBase.SelfRenderData> getSelfRenderData() {
        return mAgentAdSafety;
    }

    private class Material implements SelfRenderBase.SelfRenderData {
        private final String mPlacementId;
        private final Bitmap mImage;
        private final Bitmap mIcon;
        private boolean mInvalid;

        Material(String placementId) {
            mPlacementId = placementId;
            float[] hsv = {Math.abs(placementId.hashCode()) % 360, 0.6f, 0.9f};
            mImage = solid(Color.HSVToColor(hsv));
            hsv[0] = (hsv[0] + 180) % 360;
            mIcon = solid(Color.HSVToColor(hsv));
        }

        private Bitmap solid(int color) {
            Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            return bitmap;
        }

        @Override
        public boolean isInvalid() {
            return mInvalid;
        }

        @Override
        public String getAdTitle() {
            return "Ad " + mPlacementId;
        }

        @Override
        public String getAdDesc() {
            return "Stand-in ad for placement " + mPlacementId;
        }

        @Override
        public String getCtaText() {
            return "Open";
        }

        @Override
        public Object getImage() {
            return mImage;
        }

        @Override
        public void setTitleTextView(TextView titleTextView) {
        }

        @Override
        public void setDescTextView(TextView descTextView) {
        }

        @Override
        public void setCtaButton(TextView ctaButton) {
        }

        @Override
        public void registerAdContainer(Activity activity, SelfRenderAdContainer container, MediaView icon,
                                        MediaView content, MediaView hint, View close, List<View> clickViews) {
            show(activity, icon, mIcon);
            show(activity, content, mImage);
            for (View clickView : clickViews) {
                clickView.setOnClickListener(v -> {
                    AdLoaderFactory.printAdProcess(AdProcess.click_ad, mObvavoAd, mAgentAdSafety);
                    mObvavoLoadAdConf.getListenerSafety().ifPresent(l -> l.onAdClicked(mObvavoAd));
                });
            }
            if (close != null) {
                close.setOnClickListener(v -> {
                    AdLoaderFactory.printAdProcess(AdProcess.close_ad, mObvavoAd, mAgentAdSafety);
                    mObvavoLoadAdConf.getListenerSafety().ifPresent(l -> l.onAdClose(mObvavoAd));
                });
            }
        }

        private void show(Activity activity, MediaView mediaView, Bitmap image) {
            if (mediaView != null) {
                ImageView imageView = new ImageView(activity);
                imageView.setImageBitmap(image);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mediaView.removeAllViews();
                mediaView.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }

        @Override
        public void release() {
            mInvalid = true;
        }

        @Override
        public String toString() {
            return "Material[" + mPlacementId + (mInvalid ? ", released]" : "]");
        }
    }
}

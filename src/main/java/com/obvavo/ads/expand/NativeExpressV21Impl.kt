/*
 * Native express variant bound to native_v21, which is inflated once at construction and made
 * current by switchAdContainer when inflation succeeded. fillBasicStyle restyles a container: it
 * stops the CTA animation, shows the host app's icon, and sets the container's height equal to its
 * width.
 */
package com.obvavo.ads.expand

import android.app.Activity
import android.widget.ImageView
import com.obvavo.ads.NativeAd
import com.obvavo.ads.R
import com.obvavo.ads.SelfRenderAdContainer
import com.obvavo.core.tool.LogTool
import com.obvavo.core.tool.MapWrapper

class NativeExpressV21Impl(activityContext: Activity, mapWrapper: MapWrapper, mNativeAd: NativeAd) : NativeExpressApi(activityContext, mapWrapper, mNativeAd) {

    private val mV21Container: SelfRenderAdContainer? = inflateContainer(R.layout.native_v21)

    override fun fillBasicStyle(selfRenderAdContainer: SelfRenderAdContainer) {
        // 停止cta动效
        stopCtaAnim()

        // 图标使用app的图标
        selfRenderAdContainer.findViewById<ImageView>(R.id.app_icon)?.let { imageView ->
            val appIcon = mActivityContext.applicationInfo.icon
            // An icon id of 0 means the app declares no icon, so the layout's own image is kept;
            // runCatching drops any failure to load the resource.
            if (appIcon != 0) {
                runCatching {
                    imageView.setImageResource(appIcon)
                }
            }
        }

        // 修改容器高度为和宽度一样大
        selfRenderAdContainer.layoutParams?.let { it.height = it.width; selfRenderAdContainer.layoutParams = it }
    }

    override fun switchAdContainer() {
        mV21Container?.let {
            mCurrentAdContainerSafety.set(it)
            return
        }
        LogTool.e(this::class.java.simpleName, "inflate native express ad container failed : native_v20")
    }

}

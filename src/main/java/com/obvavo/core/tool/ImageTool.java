/*
 * Every showImage overload ends in load, which builds one Glide request for the given model and
 * puts it into the ImageView. The model can be a resource id, a URL, a Bitmap or a Drawable.
 */
package com.obvavo.core.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

/**
 * Shows images through Glide. With animate false the image is decoded as a still bitmap, so an
 * animated image shows its first frame; the options are applied on top.
 */
public class ImageTool {

    /**
     * Resource images animate by default and take no extra options.
     */
    public static void showImage(Context context, int resId, ImageView imageView) {
        showImage(context, resId, imageView, true);
    }

    public static void showImage(Context context, int resId, ImageView imageView, boolean animate) {
        load(context, resId, imageView, animate, null);
    }

    public static void showImage(Context context, String url, ImageView imageView, boolean animate, RequestOptions options) {
        load(context, url, imageView, animate, options);
    }

    public static void showImage(Context context, Bitmap bitmap, ImageView imageView, boolean animate, RequestOptions options) {
        load(context, bitmap, imageView, animate, options);
    }

    public static void showImage(Context context, Drawable drawable, ImageView imageView, boolean animate, RequestOptions options) {
        load(context, drawable, imageView, animate, options);
    }

    private static void load(Context context, Object model, ImageView imageView, boolean animate, RequestOptions options) {
        // asBitmap must come before load, because it fixes the request's result type.
        RequestBuilder<?> builder = animate ? Glide.with(context).load(model) : Glide.with(context).asBitmap().load(model);
        // A null options skips apply and leaves Glide's defaults.
        if (options != null) {
            builder = builder.apply(options);
        }
        // into starts the request. Glide cancels an earlier request on the same ImageView, so the
        // last call wins.
        builder.into(imageView);
    }
}

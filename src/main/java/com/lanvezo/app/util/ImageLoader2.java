/*
 * Loads an image URL into an ImageView with Glide and keeps every cached version on disk. load2
 * chooses between an animated GIF request with a cross-fade and a still bitmap request. Both add a
 * placeholder only when placeholderRes is positive, and both attach a GlideListener only after
 * setCallback has run. setCallback must therefore be called before load2, or that load reports
 * nothing.
 */
package com.lanvezo.app.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.GifRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public final class ImageLoader2 {
    /**
     * 占位图像
     */
    private int placeholderRes = 0;

    /**
     * 加载回调
     */
    private ImageCallback callback = null;

    private GlideListener glideListener = null;

    /**
     * 加载图像
     *
     * @param context
     * @param url      图像url
     * @param view     显示控件
     * @param animated 是否按GIF加载
     */
    public final void load2(Context context, String url, ImageView view, boolean animated) {
        DrawableTypeRequest<String> requestBuilder = Glide.with(context).load(url);
        if (animated) {
            GifRequestBuilder gifRequestBuilder = null;
            // asGif decodes the URL as an animated GIF, and DiskCacheStrategy.ALL caches both the
            // source data and the transformed result.
            gifRequestBuilder = requestBuilder.asGif().diskCacheStrategy(DiskCacheStrategy.ALL).crossFade();
            if (placeholderRes > 0) {
                gifRequestBuilder = gifRequestBuilder.placeholder(placeholderRes);
            }

            if (glideListener != null) {
                gifRequestBuilder.listener(glideListener);
            }

            gifRequestBuilder.into(view);
        }
        else {
            BitmapRequestBuilder bitmapRequestBuilder = null;
            // asBitmap decodes a single still image, so a GIF URL shows only its first frame here.
            bitmapRequestBuilder = requestBuilder.asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL);
            if (placeholderRes > 0) {
                bitmapRequestBuilder = bitmapRequestBuilder.placeholder(placeholderRes);
            }

            if (glideListener != null) {
                bitmapRequestBuilder.listener(glideListener);
            }

            bitmapRequestBuilder.into(view);
        }
    }

    public final void setCallback(ImageCallback imageCallback) {
        callback = imageCallback;
        // Each call creates a new listener, so loads started earlier keep reporting to the old
        // callback, and later loads report to the new one.
        glideListener = new GlideListener();
        glideListener.setCallback(callback);
    }
}

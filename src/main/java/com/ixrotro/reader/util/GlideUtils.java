/*
 * Wraps Glide loads into ImageViews, with plain, circle-cropped, rounded-corner and
 * memory-cache-skipping variants for both URLs and drawable resources, plus a download of a URL to
 * a file. Every public method first calls isDestroyed and returns without loading when the context
 * is an Activity that has been destroyed; any other context always proceeds. Glide.with ties each
 * request to the given context's lifecycle, and each call builds a new request.
 */
package com.ixrotro.reader.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;

/**
 * Glide image loading in one place. Each call is skipped when the context is an Activity that
 * is already destroyed, since Glide refuses to start a load for it (late network callbacks
 * land here after the screen has closed).
 */
public class GlideUtils {

    private static boolean isDestroyed(Context context) {
        // Only Activity contexts are checked; an Application or other context never counts as
        // destroyed, and loads through it follow that context's lifecycle rather than a screen's.
        return context instanceof Activity && ((Activity) context).isDestroyed();
    }

    /**
     * 加载图片
     */
    public static void loadImage(Context context, String url, ImageView imageView) {
        if (isDestroyed(context)) {
            return;
        }
        Glide.with(context).load(url).into(imageView);
    }

    public static void loadImage(Context context, @DrawableRes int resId, ImageView imageView) {
        if (isDestroyed(context)) {
            return;
        }
        Glide.with(context).load(resId).into(imageView);
    }

    /**
     * 加载圆形图片（头像）
     */
    public static void loadCircleImage(Context context, String url, ImageView imageView) {
        if (isDestroyed(context)) {
            return;
        }
        // circleCropTransform keeps the centre of the image inside a circle, so a non-square
        // picture loses its edges.
        Glide.with(context).load(url).apply(RequestOptions.circleCropTransform()).into(imageView);
    }

    public static void loadCircleImage(Context context, @DrawableRes int resId, ImageView imageView) {
        if (isDestroyed(context)) {
            return;
        }
        Glide.with(context).load(resId).apply(RequestOptions.circleCropTransform()).into(imageView);
    }

    /**
     * 加载圆角图片
     *
     * @param radius corner radius in pixels
     */
    public static void loadRoundCircleImage(Context context, String url, ImageView imageView, int radius) {
        if (isDestroyed(context)) {
            return;
        }
        // CenterCrop runs before RoundedCorners, so the corners are rounded on the already cropped
        // bitmap; in the other order the crop could cut the rounded corners away.
        Glide.with(context).load(url).transform(new CenterCrop(), new RoundedCorners(radius)).into(imageView);
    }

    /**
     * 加载图片，不使用内存缓存（每次从磁盘缓存或网络取）
     */
    public static void loadImageSizeKipMemoryCache(Context context, String url, ImageView imageView) {
        if (isDestroyed(context)) {
            return;
        }
        // Each call decodes the image again instead of reusing a bitmap held in memory, which
        // costs decode time on every load.
        Glide.with(context).load(url).skipMemoryCache(true).into(imageView);
    }

    public static void loadImageSizeKipMemoryCache(Context context, @DrawableRes int resId, ImageView imageView) {
        if (isDestroyed(context)) {
            return;
        }
        Glide.with(context).load(resId).skipMemoryCache(true).into(imageView);
    }

    /**
     * 下载图片到文件，结果通过listener在主线程回调（onResourceReady给出文件）
     */
    public static void downloadImage(Context context, String url, RequestListener<File> listener) {
        if (isDestroyed(context)) {
            return;
        }
        // downloadOnly makes the request resolve to a cached File rather than a bitmap. The
        // listener receives the file in onResourceReady or the error in onLoadFailed; the target
        // is here only because into requires one.
        Glide.with(context).downloadOnly().load(url).listener(listener).into(new CustomTarget<File>() {
            @Override
            public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                // The listener already received the file.
            }

            // The target holds no reference to the file, so there is nothing to release when Glide
            // clears it.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });
    }
}

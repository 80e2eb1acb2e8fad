/*
 * Loads an image from a Uri into an ImageView with Glide, tied to the given Activity's lifecycle,
 * and keeps it in the disk cache.
 */
package com.bradavan.shengmasi.utils;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class GlideImageLoader {

    public static void displayImage(Activity activity, Uri uri, ImageView imageView) {
        Glide.with(activity)
                .load(uri)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }
}

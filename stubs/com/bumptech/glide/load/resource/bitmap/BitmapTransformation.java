/* Stand-in for Glide 4's BitmapTransformation: base of the app's own bitmap transformations. */
package com.bumptech.glide.load.resource.bitmap;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.security.MessageDigest;

public abstract class BitmapTransformation implements Transformation<Bitmap> {
    // No pooling: every request for a bitmap gets a new one.
    private static final BitmapPool POOL = (width, height, config) ->
            Bitmap.createBitmap(width, height, config != null ? config : Bitmap.Config.ARGB_8888);

    public BitmapTransformation() {
    }

    public BitmapTransformation(Context context) {
    }

    /**
     * Glide throws here on a size that is neither positive nor SIZE_ORIGINAL; this stub passes any
     * size through.
     */
    @Override
    public final Bitmap transform(Context context, Bitmap resource, int outWidth, int outHeight) {
        return transform(POOL, resource, outWidth, outHeight);
    }

    protected abstract Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight);

    public abstract void updateDiskCacheKey(MessageDigest messageDigest);
}

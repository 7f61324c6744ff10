/* Stand-in for Glide 4's RequestManager: picks what to load and whether a Bitmap is wanted. */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.File;

public class RequestManager {
    private final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    public RequestBuilder<Bitmap> asBitmap() {
        return new RequestBuilder<>(context, true, null);
    }

    public RequestBuilder<Drawable> load(String url) {
        return new RequestBuilder<>(context, false, url);
    }

    public RequestBuilder<Drawable> load(File file) {
        return new RequestBuilder<>(context, false, file);
    }
}

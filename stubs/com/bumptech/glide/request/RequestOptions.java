/* Stand-in for Glide 4's RequestOptions: placeholder, error drawable, size and transformations. */
package com.bumptech.glide.request;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;

import java.util.ArrayList;
import java.util.List;

public class RequestOptions {
    private int placeholderId;
    private int errorId;
    private int overrideWidth;
    private int overrideHeight;
    private final List<Transformation<Bitmap>> transformations = new ArrayList<>();

    public RequestOptions placeholder(int resourceId) {
        placeholderId = resourceId;
        return this;
    }

    public RequestOptions error(int resourceId) {
        errorId = resourceId;
        return this;
    }

    /**
     * Here centerCrop() and transform() both append to a chain; in Glide each replaces the bitmap
     * transformation set before.
     */
    public RequestOptions centerCrop() {
        transformations.add(RequestOptions::cropToCover);
        return this;
    }

    public RequestOptions transform(Transformation<Bitmap> transformation) {
        transformations.add(transformation);
        return this;
    }

    public RequestOptions override(int width, int height) {
        overrideWidth = width;
        overrideHeight = height;
        return this;
    }

    /** Nothing is animated by this loader, so there is nothing to turn off. */
    public RequestOptions dontAnimate() {
        return this;
    }

    public int getPlaceholderId() {
        return placeholderId;
    }

    public int getErrorId() {
        return errorId;
    }

    public int getOverrideWidth() {
        return overrideWidth;
    }

    public int getOverrideHeight() {
        return overrideHeight;
    }

    /** The transformations in the order they were asked for; centerCrop() is one of them. */
    public List<Transformation<Bitmap>> getTransformations() {
        return transformations;
    }

    /** Scales the bitmap to cover width x height and cuts off what sticks out on either side. */
    private static Bitmap cropToCover(Context context, Bitmap source, int width, int height) {
        int w = source.getWidth();
        int h = source.getHeight();
        if (w == width && h == height) {
            return source;
        }
        int cropWidth = w;
        int cropHeight = h;
        if ((long) w * height > (long) h * width) {
            cropWidth = Math.max(1, (int) ((long) h * width / height));
        } else {
            cropHeight = Math.max(1, (int) ((long) w * height / width));
        }
        Bitmap cropped = Bitmap.createBitmap(source, (w - cropWidth) / 2, (h - cropHeight) / 2, cropWidth, cropHeight);
        return Bitmap.createScaledBitmap(cropped, width, height, true);
    }
}

/* Stand-in for Glide 4's Transformation: changes a loaded resource for the target's size. */
package com.bumptech.glide.load;

import android.content.Context;

public interface Transformation<T> {

    /**
     * Glide passes and returns a Resource wrapper here, not the bare bitmap or drawable.
     */
    T transform(Context context, T resource, int outWidth, int outHeight);
}

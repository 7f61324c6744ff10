/* Stand-in for Glide 4's entry point: Glide.with(Context) starts an image request. */
package com.bumptech.glide;

import android.content.Context;

public class Glide {

    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }
}

/* Stand-in for Glide 4's RequestBuilder: decodes bytes, files and URLs, transforms and delivers them. */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestBuilder<T> {
    private static final String TAG = "Glide";
    private static final ExecutorService LOADER = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "glide-loader");
        thread.setDaemon(true);
        return thread;
    });
    // The last request made for each ImageView (main thread only); an older one that finishes later is dropped.
    private static final Map<ImageView, Object> CURRENT = new WeakHashMap<>();

    private final Context context;
    private final boolean asBitmap;
    private Object model;
    private RequestOptions options = new RequestOptions();

    RequestBuilder(Context context, boolean asBitmap, Object model) {
        this.context = context;
        this.asBitmap = asBitmap;
        this.model = model;
    }

    public RequestBuilder<T> load(byte[] bytes) {
        model = bytes;
        return this;
    }

    public RequestBuilder<T> apply(RequestOptions options) {
        this.options = options;
        return this;
    }

    /**
     * Unlike Glide, which adds centerCrop or fitCenter from the view's scale type when no
     * transformation is set, this stub applies only the transformations in the options.
     */
    public ImageViewTarget<T> into(ImageView view) {
        return into(new ImageViewTarget<T>(view) {
            @Override
            protected void setResource(T resource) {
                if (resource instanceof Bitmap) {
                    view.setImageBitmap((Bitmap) resource);
                } else {
                    view.setImageDrawable((Drawable) resource);
                }
            }
        });
    }

    /** Shows the placeholder now; bytes and files are decoded at once, strings (URLs) on a loader thread. */
    public <Y extends Target<T>> Y into(Y target) {
        ImageView view = target instanceof ImageViewTarget ? ((ImageViewTarget<?>) target).getView() : null;
        // Unlike Glide, there is no main-thread check and no memory or disk cache, so every call
        // decodes its source again.
        Object request = new Object();
        int width = options.getOverrideWidth();
        int height = options.getOverrideHeight();
        if (view != null) {
            CURRENT.put(view, request);
            // Glide waits for a view that is not laid out yet; here the bitmap then keeps its own
            // size unless override() gave one.
            if (width <= 0 && view.getWidth() > 0 && view.getHeight() > 0) {
                width = view.getWidth();
                height = view.getHeight();
            }
        }
        target.onLoadStarted(drawable(options.getPlaceholderId()));
        Object source = model;
        int outWidth = width;
        int outHeight = height;
        if (source instanceof String) {
            Handler main = new Handler(Looper.getMainLooper());
            LOADER.execute(() -> {
                Bitmap bitmap = load(source, outWidth, outHeight);
                main.post(() -> {
                    if (view == null || CURRENT.get(view) == request) {
                        deliver(target, bitmap);
                    }
                });
            });
        } else {
            deliver(target, load(source, outWidth, outHeight));
        }
        return target;
    }

    /** Decodes and transforms the source; null when anything fails. */
    private Bitmap load(Object source, int width, int height) {
        try {
            Bitmap bitmap = decode(source);
            if (bitmap == null) {
                return null;
            }
            int outWidth = width > 0 ? width : bitmap.getWidth();
            int outHeight = height > 0 ? height : bitmap.getHeight();
            for (Transformation<Bitmap> transformation : options.getTransformations()) {
                bitmap = transformation.transform(context, bitmap, outWidth, outHeight);
            }
            return bitmap;
        } catch (Exception e) {
            Log.w(TAG, "Load failed for " + source, e);
            return null;
        }
    }

    private Bitmap decode(Object source) throws Exception {
        if (source instanceof byte[]) {
            byte[] bytes = (byte[]) source;
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        if (source instanceof File) {
            return decodeFile((File) source);
        }
        if (!(source instanceof String) || ((String) source).isEmpty()) {
            return null;
        }
        String text = (String) source;
        if (text.startsWith("http://") || text.startsWith("https://")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(text).openConnection();
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        }
        Uri uri = Uri.parse(text);
        if (uri.getScheme() == null) {
            return decodeFile(new File(text));
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    // Through a stream: BitmapFactory.decodeFile fails under Robolectric on Java 17 unless java.io is opened.
    private static Bitmap decodeFile(File file) throws Exception {
        try (InputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @SuppressWarnings("unchecked")
    private void deliver(Target<T> target, Bitmap bitmap) {
        if (bitmap == null) {
            int errorId = options.getErrorId() != 0 ? options.getErrorId() : options.getPlaceholderId();
            target.onLoadFailed(drawable(errorId));
        } else if (asBitmap) {
            target.onResourceReady((T) bitmap);
        } else {
            target.onResourceReady((T) new BitmapDrawable(context.getResources(), bitmap));
        }
    }

    private Drawable drawable(int resourceId) {
        return resourceId == 0 ? null : context.getDrawable(resourceId);
    }
}

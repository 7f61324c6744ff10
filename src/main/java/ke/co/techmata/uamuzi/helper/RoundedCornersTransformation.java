/*
 * A Glide transformation that draws the image as a rounded rectangle with the given corner radius.
 * It leaves a transparent border, margin pixels wide, around the edges of a same-sized pooled
 * bitmap.
 */
package ke.co.techmata.uamuzi.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Rounds the corners of an image by radius pixels, inset by margin pixels.
 */
public class RoundedCornersTransformation extends BitmapTransformation {
    private final int radius;
    private final int margin;

    public RoundedCornersTransformation(Context context, int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // The output keeps the source size; the margin only shrinks the drawn area.
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The shader has no offset, so the image is cropped, not scaled: a 100x80 image with
        // margin 5 shows source pixels 5 to 95 across and 5 to 75 down, in place.
        new Canvas(bitmap).drawRoundRect(new RectF(margin, margin, width - margin, height - margin), radius, radius, paint);
        return bitmap;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Radius and margin are part of the key, so versions of one image with different rounding
        // are cached separately.
        messageDigest.update(("RoundedCorners" + radius + "_" + margin).getBytes(StandardCharsets.UTF_8));
    }
}

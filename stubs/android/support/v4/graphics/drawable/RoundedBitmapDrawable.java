/* Stand-in for the Android Support Library's RoundedBitmapDrawable: draws a bitmap, as a circle when circular. */
package android.support.v4.graphics.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class RoundedBitmapDrawable extends Drawable {
    private final Resources res;
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final BitmapShader shader;
    private boolean circular;

    RoundedBitmapDrawable(Resources res, Bitmap bitmap) {
        this.res = res;
        this.bitmap = bitmap;
        // A null bitmap throws here, where the real drawable accepts it and draws nothing.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    }

    public void setCircular(boolean circular) {
        this.circular = circular;
        invalidateSelf();
    }

    /** Plain: the bitmap fills the bounds. Circular: centre-cropped to the largest circle in the bounds. */
    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        if (!circular) {
            paint.setShader(null);
            canvas.drawBitmap(bitmap, null, b, paint);
            return;
        }
        float size = Math.min(b.width(), b.height());
        float scale = size / Math.min(bitmap.getWidth(), bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(b.exactCenterX() - bitmap.getWidth() * scale / 2f,
                b.exactCenterY() - bitmap.getHeight() * scale / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), size / 2f, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getScaledWidth(res.getDisplayMetrics());
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getScaledHeight(res.getDisplayMetrics());
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Always translucent, where the real drawable reports opaque for a filled, non-circular
        // bitmap without alpha.
        return PixelFormat.TRANSLUCENT;
    }
}

/* Stand-in for Android Image Cropper's CropImageActivity: crops the image to the asked ratio, centred, without UI. */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Intent data = new Intent();
        try {
            Uri result = crop((Uri) intent.getParcelableExtra(CropImage.EXTRA_SOURCE),
                    intent.getIntExtra(CropImage.EXTRA_ASPECT_X, 0), intent.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0));
            data.putExtra(CropImage.EXTRA_RESULT_URI, result);
            setResult(RESULT_OK, data);
        } catch (Exception e) {
            data.putExtra(CropImage.EXTRA_ERROR, e);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, data);
        }
        // The screen closes at once, so it never answers RESULT_CANCELED as the real one does when
        // the user backs out.
        finish();
    }

    /** Cuts the largest centred rectangle of ratio aspectX:aspectY (the whole image when no ratio) into a JPEG in the cache dir. */
    private Uri crop(Uri source, int aspectX, int aspectY) throws IOException {
        Bitmap image;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            // The image is decoded at full size and EXIF rotation is not applied, whereas the real
            // cropper samples large images down and turns them upright.
            image = BitmapFactory.decodeStream(in);
        }
        if (image == null) {
            throw new IOException("Cannot decode an image from " + source);
        }
        int width = image.getWidth();
        int height = image.getHeight();
        if (aspectX > 0 && aspectY > 0) {
            if ((long) width * aspectY > (long) height * aspectX) {
                width = Math.max(1, (int) ((long) height * aspectX / aspectY));
            } else {
                height = Math.max(1, (int) ((long) width * aspectY / aspectX));
            }
        }
        Bitmap cropped = Bitmap.createBitmap(image, (image.getWidth() - width) / 2, (image.getHeight() - height) / 2, width, height);
        File file = File.createTempFile("cropped", ".jpg", getCacheDir());
        try (OutputStream out = new FileOutputStream(file)) {
            if (!cropped.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("Cannot write " + file);
            }
        }
        return Uri.fromFile(file);
    }
}

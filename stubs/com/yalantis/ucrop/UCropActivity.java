/*
 * This stub finds no faces and no user crop frame: it always writes the centre crop of the
 * requested ratio.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for uCrop's crop screen (see UCrop): with no user to drag a frame, it writes the centre
 * crop of the requested aspect ratio to the output uri and returns it; a source that cannot be
 * read or written gives RESULT_CANCELED.
 */
public class UCropActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri input = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try (InputStream in = getContentResolver().openInputStream(input)) {
            Bitmap source = BitmapFactory.decodeStream(in);
            if (source == null || output == null) {
                throw new IllegalStateException("unreadable crop source");
            }
            float x = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f);
            float y = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f);
            int width = source.getWidth();
            int height = source.getHeight();
            if (x > 0f && y > 0f) {
                if (width * y > height * x) {
                    width = Math.round(height * x / y);
                } else {
                    height = Math.round(width * y / x);
                }
            }
            Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
                    (source.getHeight() - height) / 2, width, height);
            String format = intent.getStringExtra(UCrop.EXTRA_COMPRESSION_FORMAT);
            int quality = intent.getIntExtra(UCrop.EXTRA_COMPRESSION_QUALITY, 90);
            try (OutputStream out = getContentResolver().openOutputStream(output)) {
                cropped.compress(format == null ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.valueOf(format),
                        quality, out);
            }
            // uCrop also returns the crop's aspect ratio, size and offset as extras; this stub
            // returns only the uri.
            setResult(Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (Exception e) {
            // uCrop answers a failure with UCrop.RESULT_ERROR and the throwable under
            // UCrop.EXTRA_ERROR; this stub gives RESULT_CANCELED and no error.
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }
}

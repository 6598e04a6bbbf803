/*
 * Works in two passes over the file. First it reads only the dimensions; then it decodes a
 * power-of-two subsample close to the target size. It scales and rotates that subsample with one
 * Matrix and overwrites the same path. getBitmap afterwards decodes whatever is at the path. The
 * class keeps no state, so one shared instance is enough.
 */
package com.solvimex.mjlbl.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks a camera photo in place: at most MAX_SIDE pixels on its longer side, turned upright by
 * its EXIF orientation, saved again as JPEG. getBitmap then reads the smaller file.
 */
public class ImageResizer {
    private static final int MAX_SIDE = 1024;
    private static ImageResizer mInstance;

    private ImageResizer() {
    }

    public static synchronized ImageResizer getInstance() {
        if (mInstance == null) {
            mInstance = new ImageResizer();
        }
        return mInstance;
    }

    public void resize(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        // If there is no decodable image, such as a missing file or something that is not a
        // picture, the file is left untouched.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        int longer = Math.max(bounds.outWidth, bounds.outHeight);
        // Doubles the sample size while the subsampled longer side still reaches MAX_SIDE. For
        // 4000x3000, 4000/2 = 2000 gives a sample of 2 and 4000/4 = 1000 stops the loop, so about
        // 2000x1500 is decoded. The matrix then scales by 1024/2000 = 0.512, giving 1024x768.
        while (longer / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return;
        }
        // The scale is capped at 1, so an image already within MAX_SIDE is never enlarged, only
        // rotated.
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postRotate(rotation(path));
        Bitmap resized = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        try (FileOutputStream out = new FileOutputStream(path)) {
            resized.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Bitmap getBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Turns the EXIF orientation into clockwise degrees for postRotate; mirrored or unknown
     * values, and a file whose EXIF cannot be read, give 0.
     */
    private static int rotation(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}

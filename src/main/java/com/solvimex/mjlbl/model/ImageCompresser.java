package com.solvimex.mjlbl.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Compresses a photo kept on the external storage: the path given is taken under the external
 * storage root ("/selfi.jpg"). The photo is scaled down to at most MAX_WIDTH x MAX_HEIGHT, saved
 * again in place as JPEG, and compressImage returns the full path of the file.
 */
public class ImageCompresser {
    private static final int MAX_WIDTH = 816;
    private static final int MAX_HEIGHT = 612;

    private final String path;

    public ImageCompresser(String path) {
        this.path = path;
    }

    public String compressImage() {
        String filePath = Environment.getExternalStorageDirectory().getPath() + path;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap == null) {
            return filePath;
        }
        float scale = Math.min(1f, Math.min((float) MAX_WIDTH / Math.max(bitmap.getWidth(), bitmap.getHeight()),
                (float) MAX_HEIGHT / Math.min(bitmap.getWidth(), bitmap.getHeight())));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        try (FileOutputStream out = new FileOutputStream(filePath)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filePath;
    }
}

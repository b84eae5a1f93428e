/*
 * Turns an image file path into a full-size Bitmap through BitmapFactory, with no scaling or
 * sampling.
 */
package com.velvevel.videostatusmaker.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap loading.
 */
public class BitmapUtils {

    /**
     * Decodes the image file; null when it cannot be decoded.
     */
    public static Bitmap getBitmapFromPath(String path) {
        return BitmapFactory.decodeFile(path);
    }
}

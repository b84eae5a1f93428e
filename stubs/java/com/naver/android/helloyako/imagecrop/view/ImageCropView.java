// Stand-in for ImageCropView (not served here): shows an image file and crops its centre.
package com.naver.android.helloyako.imagecrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Shows the loaded file; the crop is the largest centred part at the set aspect ratio. */
public class ImageCropView extends ImageView {
    private Bitmap bitmap;
    private int aspectWidth;
    private int aspectHeight;

    public ImageCropView(Context context) {
        super(context);
    }

    public ImageCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageFilePath(String path) {
        bitmap = BitmapFactory.decodeFile(path);
        setImageBitmap(bitmap);
    }

    public void setAspectRatio(int width, int height) {
        aspectWidth = width;
        aspectHeight = height;
    }

    /** A new bitmap of the centre crop (the whole image when no ratio is set); null when nothing is loaded. */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (aspectWidth > 0 && aspectHeight > 0) {
            if ((long) width * aspectHeight > (long) height * aspectWidth) {
                width = Math.max(1, Math.round((float) height * aspectWidth / aspectHeight));
            } else {
                height = Math.max(1, Math.round((float) width * aspectHeight / aspectWidth));
            }
        }
        Bitmap crop = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Always the centre in this stub; the real ImageCropView crops the part the user has
        // panned and zoomed into its frame.
        new Canvas(crop).drawBitmap(bitmap, -(bitmap.getWidth() - width) / 2f, -(bitmap.getHeight() - height) / 2f, null);
        return crop;
    }
}

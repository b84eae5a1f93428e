// Stand-in for BlurImage (not served here): blurs a bitmap into an ImageView.
package com.jackandphantom.blurimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * with(ctx).load(bitmap).intensity(radius).Async(b).into(view): a copy of the bitmap, scaled down to at
 * most 512 px a side, gets three passes of a box blur of that radius (in its pixels) each way.
 */
public class BlurImage {
    private Bitmap bitmap;
    private float radius = 5;
    private boolean async;

    private BlurImage() {
    }

    public static BlurImage with(Context context) {
        return new BlurImage();
    }

    public BlurImage load(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public BlurImage intensity(float radius) {
        this.radius = radius;
        return this;
    }

    public BlurImage Async(boolean async) {
        this.async = async;
        return this;
    }

    /** Sets the blurred copy on the view; with Async(true) it is made on a background thread. */
    public void into(final ImageView view) {
        final Bitmap source = bitmap;
        if (source == null) {
            return;
        }
        if (!async) {
            view.setImageBitmap(blur(source));
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final Bitmap blurred = blur(source);
            main.post(() -> view.setImageBitmap(blurred));
        }).start();
    }

    private Bitmap blur(Bitmap source) {
        float scale = Math.min(1f, 512f / Math.max(source.getWidth(), source.getHeight()));
        int w = Math.max(1, Math.round(source.getWidth() * scale));
        int h = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        int r = Math.max(1, Math.round(radius));
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, temp, w, h, r, true);
            boxBlur(temp, pixels, w, h, r, false);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /** One box pass along rows (horizontal) or columns, repeating the edge pixels past the ends. */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        int length = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        int n = 2 * r + 1;
        for (int line = 0; line < (horizontal ? h : w); line++) {
            int base = horizontal ? line * w : line;
            int[] sum = new int[4];
            for (int i = -r; i <= r; i++) {
                add(sum, src[base + Math.max(0, Math.min(length - 1, i)) * step], 1);
            }
            for (int i = 0; i < length; i++) {
                dst[base + i * step] = (sum[0] / n) << 24 | (sum[1] / n) << 16 | (sum[2] / n) << 8 | sum[3] / n;
                add(sum, src[base + Math.min(length - 1, i + r + 1) * step], 1);
                add(sum, src[base + Math.max(0, i - r) * step], -1);
            }
        }
    }

    private static void add(int[] sum, int pixel, int sign) {
        sum[0] += sign * (pixel >>> 24);
        sum[1] += sign * (pixel >> 16 & 255);
        sum[2] += sign * (pixel >> 8 & 255);
        sum[3] += sign * (pixel & 255);
    }
}

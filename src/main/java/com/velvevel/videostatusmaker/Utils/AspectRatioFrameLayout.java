/*
 * A FrameLayout that can resize itself to a fixed ratio during measurement. It first measures
 * normally, keeps the dimension chosen as dominant (0 for width, 1 for height) and derives the
 * other one by multiplying it by aspectRatio. The ratio, the on/off switch and the dominant side
 * come from XML attributes, and each setter triggers a new layout so the change takes effect.
 */
package com.velvevel.videostatusmaker.Utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.velvevel.videostatusmaker.R;

public class AspectRatioFrameLayout extends FrameLayout {
    private float aspectRatio;
    private boolean aspectRatioEnabled;
    // 0: width is dominant, 1: height is dominant
    private int dominantMeasurement;

    public AspectRatioFrameLayout(Context context) {
        this(context, null);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Indexes 0, 1 and 2 read the aspect ratio (default 1.0), the enabled flag (default false)
        // and the dominant side (default 0) from the AspectRatioImageView styleable.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView);
        aspectRatio = a.getFloat(0, 1.0f);
        aspectRatioEnabled = a.getBoolean(1, false);
        dominantMeasurement = a.getInt(2, 0);
        a.recycle();
    }

    /**
     * Get the layout's aspect ratio
     *
     * @return aspect ratio
     */
    public float getAspectRatio() {
        return aspectRatio;
    }

    /**
     * whether or not the layout uses aspect ratio features.
     *
     * @return Whether or not the layout uses aspect ratio features.
     */
    public boolean getAspectRatioEnabled() {
        return aspectRatioEnabled;
    }

    /**
     * Get the layout's dominant measurement for the aspect ratio calculation
     *
     * @return dominant measurement for the aspect ratio calculation
     */
    public int getDominantMeasurement() {
        return dominantMeasurement;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super runs first so that getMeasuredWidth and getMeasuredHeight hold the normally
        // measured size. When the feature is off, that size is kept as it is.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!aspectRatioEnabled) {
            return;
        }

        int newWidth;
        int newHeight;
        switch (dominantMeasurement) {
            case 0:
                newWidth = getMeasuredWidth();
                // Example: a measured width of 400 with a ratio of 0.5625 gives a height of 225.
                // The int cast truncates any fraction.
                newHeight = (int) (newWidth * aspectRatio);
                break;

            case 1:
                newHeight = getMeasuredHeight();
                // With height dominant the ratio scales height into width. Example: a height of
                // 300 with a ratio of 1.5 gives a width of 450.
                newWidth = (int) (newHeight * aspectRatio);
                break;

            default:
                // Reachable only if an XML attribute supplies a value other than 0 or 1, because
                // setDominantMeasurement rejects those values.
                throw new IllegalStateException("Unknown measurement with ID " + dominantMeasurement);
        }

        setMeasuredDimension(newWidth, newHeight);
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        // The layout is redone only when the ratio is actually applied. While the feature is off
        // the new value is stored and takes effect once it is enabled.
        if (aspectRatioEnabled) {
            requestLayout();
        }
    }

    public void setAspectRatioEnabled(boolean enableAspectRatio) {
        this.aspectRatioEnabled = enableAspectRatio;
        requestLayout();
    }

    public void setDominantMeasurement(int measurement) {
        // Only 0 (width dominant) and 1 (height dominant) are accepted. The check runs before
        // assignment, so a bad value leaves the current setting unchanged.
        if (measurement != 1 && measurement != 0) {
            throw new IllegalArgumentException("Invalid measurement type.");
        }
        this.dominantMeasurement = measurement;
        requestLayout();
    }
}

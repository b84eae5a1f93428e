/*
 * Checks AspectRatioFrameLayout's measurement from XML attributes and AspectRatio's Parcel round
 * trip.
 */
package com.velvevel.videostatusmaker;

import static org.junit.Assert.*;

import android.os.Parcel;
import android.view.View.MeasureSpec;

import com.velvevel.videostatusmaker.Utils.AspectRatio;
import com.velvevel.videostatusmaker.Utils.AspectRatioFrameLayout;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AspectRatioTest {

    /**
     * Builds the layout from the given attributes (null leaves an attribute out) and measures it
     * with exact 300x400 specs, returning "widthxheight".
     */
    private static String measure(String ratio, String enabled, String dominant) {
        Robolectric.AttributeSetBuilder attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.aspectRatio, ratio);
        if (enabled != null) attrs.addAttribute(R.attr.aspectRatioEnabled, enabled);
        if (dominant != null) attrs.addAttribute(R.attr.dominantMeasurement, dominant);
        AspectRatioFrameLayout layout = new AspectRatioFrameLayout(RuntimeEnvironment.getApplication(), attrs.build());
        layout.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY));
        return layout.getMeasuredWidth() + "x" + layout.getMeasuredHeight();
    }

    // AspectRatioFrameLayout: width dominant (the default) sets height, height dominant sets width, disabled keeps both.
    @Test
    public void measuresFromXmlAttributes() {
        // Width dominant: the height becomes 300 × 0.5 = 150, and the width stays at 300.
        assertEquals("300x150", measure("0.5", "true", "width"));
        assertEquals("300x150", measure("0.5", "true", null));
        // Height dominant with 0.75 gives a width of 400 × 0.75 = 300, so the result matches the
        // specs.
        assertEquals("300x400", measure("0.75", "true", "height"));
        // When the ratio is disabled or the enabled attribute is left out, the exact specs are
        // kept as given.
        assertEquals("300x400", measure("0.5", "false", "width"));
        assertEquals("300x400", measure("0.5", null, null));
    }

    // AspectRatio: written to a Parcel and read back, it writes the same name, width and height again.
    @Test
    public void parcelRoundTrip() {
        Parcel in = Parcel.obtain();
        in.writeString("9:16");
        in.writeFloat(9f);
        in.writeFloat(16f);
        // Rewinds the parcel so createFromParcel reads from the first value written.
        in.setDataPosition(0);
        AspectRatio ratio = AspectRatio.CREATOR.createFromParcel(in);
        Parcel out = Parcel.obtain();
        ratio.writeToParcel(out, 0);
        // Compares raw bytes, so name, width and height must come back in the same order and with
        // the same values.
        assertTrue(Arrays.equals(in.marshall(), out.marshall()));
    }
}

/*
 * Tests CropActivity with a 400x320 photo (red sides, yellow middle band from x 100 to 300) and a
 * 180x320 target slot. open builds the activity, and saved checks the result intent and the
 * written file. The tests cover Crop mode, Full mode with its blur bar, and Back.
 */
package com.velvevel.videostatusmaker;

import static com.velvevel.videostatusmaker.ChoosePhotoTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.widget.*;

import com.jackandphantom.blurimage.BlurImage;
import com.velvevel.videostatusmaker.Data.ImageData;
import com.velvevel.videostatusmaker.Utils.Function;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CropTest extends AppTestBase {
    /**
     * Path of the generated source photo, kept so fullModeFitsOverBlur can blur the same file.
     */
    String path;

    CropActivity open() throws Exception {
        path = photo("P/Holiday/h1.png", 400, 320, RED, YELLOW, 0);
        ImageData d = new ImageData();
        d.setImgName("img1.jpg");
        d.setImgWidth(180);
        d.setImgHeight(320);
        return Robolectric.buildActivity(CropActivity.class, new Intent().putExtra("mUrl", path).putExtra("mImgData", d)).setup().get();
    }

    /**
     * Checks that the result is RESULT_OK and that cropUrl names img1.jpg in the temp folder, and
     * returns the decoded file, which must be exactly 180x320.
     */
    static Bitmap saved(Activity a) {
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        String p = shadowOf(a).getResultIntent().getStringExtra("cropUrl");
        assertEquals(new File(Function.getTempFolder(), "img1.jpg").getAbsolutePath(), p);
        Bitmap b = BitmapFactory.decodeFile(p);
        assertEquals("180x320", b.getWidth() + "x" + b.getHeight());
        return b;
    }

    @Test // Crop mode cuts the middle at width:height; Done saves it in the temp folder under the image's name
    public void cropModeCutsAtImageRatio() throws Exception {
        CropActivity a = open();
        a.findViewById(R.id.imgDone).performClick();
        Bitmap b = saved(a);
        // Cutting 180:320 from 400x320 keeps the full height and a width of 180 centred at x 110
        // to 290, inside the yellow band, so both edges are yellow.
        assertTrue(near(b.getPixel(3, 160), YELLOW) && near(b.getPixel(176, 160), YELLOW));
    }

    @Test // Full mode: whole photo over its blurred copy in a frame of width:height, blur redrawn at the bar's level on release
    public void fullModeFitsOverBlur() throws Exception {
        CropActivity a = open();
        a.findViewById(R.id.btnFull).performClick();
        final ImageView bg = a.findViewById(R.id.imgViewBg), fg = a.findViewById(R.id.imgView);
        waitFor(() -> bg.getDrawable() != null && fg.getDrawable() != null);
        android.view.View frame = a.findViewById(R.id.layoutBlur);
        // The frame's height-to-width ratio must be 320/180 ≈ 1.78, within 0.02.
        assertEquals(320f / 180, (float) frame.getHeight() / frame.getWidth(), 0.02);
        ImageView view = new ImageView(a);
        // Reference blur at the bar's maximum of 25, computed synchronously into a throwaway view.
        BlurImage.with(a).load(BitmapFactory.decodeFile(path)).intensity(25).Async(false).into(view);
        final Bitmap want = ((BitmapDrawable) view.getDrawable()).getBitmap();
        SeekBar bar = a.findViewById(R.id.mSeekBarBlur);
        assertEquals(25, bar.getMax());
        bar.setProgress(25);
        // Setting the progress alone leaves the background unchanged; only onStopTrackingTouch
        // redraws it.
        assertFalse(((BitmapDrawable) bg.getDrawable()).getBitmap().sameAs(want));
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        waitFor(() -> ((BitmapDrawable) bg.getDrawable()).getBitmap().sameAs(want));
        a.findViewById(R.id.imgDone).performClick();
        Bitmap b = saved(a);
        // The photo fits at 180x144, centred from y 88 to 232: (3,160) lies on its red left edge,
        // while (90,5) lies in the blurred background above it, which is yellow in the middle.
        assertTrue(near(b.getPixel(3, 160), RED) && near(b.getPixel(90, 5), YELLOW));
    }

    @Test // Back returns nothing
    public void backReturnsNothing() throws Exception {
        CropActivity a = open();
        a.findViewById(R.id.imgBack).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        // A result intent exists but carries no extras.
        assertNull(shadowOf(a).getResultIntent().getExtras());
    }
}

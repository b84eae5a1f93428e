/*
 * Starts the home screen through AppTestBase's startHome, then lays the decor view out at 1080 by
 * 1920 again and again while draining the main looper, so posted work and late data reach the
 * screen. It then prints the activity name, every visible non-empty text and the grid's item
 * count. Finally it draws the laid-out tree into a PNG in the folder given by the screenshot.dir
 * property, or target/screenshots.
 */
package com.velvevel.videostatusmaker;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

/**
 * The start: Robolectric is the app's host here. Launches the manifest's launcher against the
 * server stand-in, prints what the home screen shows and writes a screenshot.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        HomeActivity home = startHome();
        View root = home.getWindow().getDecorView();
        // 40 rounds of 50 ms give asynchronous loads about two seconds to arrive, and each round
        // measures and lays out again so new views have sizes before drawing.
        for (int i = 0; i < 40; i++) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            // idle runs the tasks that are due on the main looper, including callbacks posted by
            // responses.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        RecyclerView list = home.findViewById(R.id.rvList);
        System.out.println("Activity: " + home.getClass().getSimpleName());
        printTexts(root);
        // The adapter must be set by now, or this line throws.
        System.out.println("Grid items: " + list.getAdapter().getItemCount());
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("screenshot.dir", "target/screenshots"), "home.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A hidden subtree is skipped whole, so text inside a GONE or INVISIBLE parent is not
        // printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

/*
 * Runs real exports from VideoEditActivity with the stub ocean effect (180x320, 4 s) and checks
 * the output with ffmpeg and ffprobe. openEdit prepares the effect folder and the optional logo;
 * export goes through the reward dialog. checkVideo asserts the file's place, name, size, length
 * and watermark. rgb samples a pixel from the video, and ffmpegRunning looks for a child ffmpeg
 * process. Tests cover a watermarked export, an export with no ad fill, cancelling mid-export and
 * a failing command.
 */
package com.velvevel.videostatusmaker;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.velvevel.videostatusmaker.Data.JoData;
import com.velvevel.videostatusmaker.Utils.Preferences;
import com.velvevel.videostatusmaker.Utils.Function;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ExportTest extends AppTestBase {

    /**
     * Kept static so a test can load the same effect's data through loadEffectData.
     */
    static String zip;

    static VideoEditActivity openEdit(boolean logo, boolean slow) throws Exception {
        JoData jo = new JoData();
        zip = server.url() + "/zip/ocean.zip";
        jo.setEffectOutput(server.url() + "/files/effects/ocean/sample.mp4");
        jo.setEffectZip(zip);
        jo.setEffectWidth(180);
        jo.setEffectHeight(320);
        jo.setEffectDuration(4);
        File dir = new File(Function.getEffectFolder(jo.getEffectZip()));
        FileUtils.copyDirectory(new File("stubs/server-data/effects/ocean"), dir);
        File data = new File(dir, "data.json");
        // The slow variant makes the input read at real time for 20 s instead of 2 s, keeping
        // ffmpeg busy long enough to cancel.
        if (slow) FileUtils.write(data, FileUtils.readFileToString(data, UTF_8).replace("-t 2 -i", "-re -t 20 -i"), UTF_8);
        // Without the logo file the export command fails; failingCommandShowsFailure relies on
        // that.
        if (logo) FileUtils.copyFile(new File("stubs/server-data/logo.png"), new File(Function.getLogoPath(false)));
        return Robolectric.buildActivity(VideoEditActivity.class, new Intent().putExtra("mJoData", jo)).setup().get();
    }

    /**
     * The dialog must close on the click, and the main looper is idled so the export's start posts
     * run.
     */
    static void export(VideoEditActivity a, int button) {
        a.btnExport.performClick();
        android.app.Dialog reward = ShadowDialog.getLatestDialog();
        reward.findViewById(button).performClick();
        assertFalse(reward.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String run(String... cmd) throws Exception {
        // ISO-8859-1 maps each byte to one char, so the raw RGB bytes from rgb come back
        // unchanged.
        return IOUtils.toString(new ProcessBuilder(cmd).start().getInputStream(), "ISO-8859-1");
    }

    static File checkVideo(Intent share, boolean watermark) throws Exception {
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File f = new File(((JoData) share.getSerializableExtra("mJoData")).getEffectOutput());
        assertEquals(new File(Function.getSaveFolder()), f.getParentFile());
        // The name must be VideoStatus_ plus 8 digits, an underscore, 6 digits and .mp4, and it
        // must be the only file in the save folder.
        assertTrue(f.getName(), f.getName().matches("VideoStatus_\\d{8}_\\d{6}\\.mp4"));
        assertArrayEquals(new String[]{f.getName()}, f.getParentFile().list());
        String[] video = run("ffprobe", "-v", "error", "-select_streams", "v", "-show_entries",
                "stream=width,height,duration", "-of", "csv=p=0", f.getPath()).trim().split(",");
        assertEquals("180x320", video[0] + "x" + video[1]);
        assertEquals(4, Double.parseDouble(video[2]), 0.1);
        String logo = rgb(f, "-1", 146, 298);
        // Near the watermark position in the final second, red above blue means the logo is
        // present.
        assertEquals(watermark, logo.charAt(0) > logo.charAt(2));
        return f;
    }

    static String rgb(File f, String sseof, int x, int y) throws Exception {
        // Seeks sseof seconds from the end, crops 2x2 at (x, y) and scales to 1x1, giving three
        // raw bytes read as red, green and blue.
        return run("ffmpeg", "-v", "error", "-sseof", sseof, "-i", f.getPath(), "-vf", "crop=2:2:" + x + ":" + y
                + ",scale=1:1", "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-");
    }

    static boolean ffmpegRunning() {
        // Sees only direct children of this JVM whose command ends in ffmpeg.
        return ProcessHandle.current().children().anyMatch(p -> p.info().command().orElse("").endsWith("ffmpeg"));
    }

    @Test // Export -> reward dialog -> Export: progress follows ffmpeg, Export shakes it; watermarked video, renamed, ShareActivity
    public void exportWithWatermark() throws Exception {
        VideoEditActivity a = openEdit(true, false);
        export(a, R.id.btnExport);
        assertEquals(View.VISIBLE, a.layoutProgress.getVisibility());
        // A second Export press while running only shows the toast and animates the progress
        // panel.
        a.btnExport.performClick();
        assertEquals(a.getString(R.string.export_msg), ShadowToast.getTextOfLatestToast());
        assertNotNull(a.layoutProgress.getAnimation());
        Intent share = nextStarted(a, 20000);
        int percent = Integer.parseInt(a.txtProgress.getText().toString());
        // When ShareActivity starts, the text shows at least 95 and the ring shows the same value.
        assertTrue(percent >= 95);
        assertEquals(percent, a.mProgressView.getPercent(), 0);
        assertEquals(View.GONE, a.layoutProgress.getVisibility());
        checkVideo(share, true);
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test // Watch: no ad fills, so the export runs without the watermark; a chosen photo comes from the temp folder
    public void watchWithNoAdExportsWithoutWatermark() throws Exception {
        VideoEditActivity a = openEdit(true, false);
        Bitmap green = Bitmap.createBitmap(180, 320, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        Preferences.putString(Preferences.TEMP_DATA, Preferences.KEY_SELECTED_IMAGE + 0,
                Function.saveBitmap("img1.jpg", green, Function.loadEffectData(zip, new JoData()).getImageArray().get(0)));
        export(a, R.id.btnWatch);
        // 4 s before the end of a 4 s video is its start, where the centre must be green.
        String first = rgb(checkVideo(nextStarted(a, 20000), false), "-4", 90, 160);
        assertTrue(first.charAt(1) > 200 && first.charAt(0) < 50 && first.charAt(2) < 50);
    }

    @Test // while exporting: percent and ring follow ffmpeg; song picker, thumbnail and Back ask to cancel; No keeps it going, Yes stops and resets
    public void cancelDialogWhileExporting() throws Exception {
        VideoEditActivity a = openEdit(true, true);
        export(a, R.id.btnExport);
        idleUntil(() -> !a.txtProgress.getText().toString().equals("0"), 5000);
        int percent = Integer.parseInt(a.txtProgress.getText().toString());
        assertTrue(percent > 0 && percent < 100);
        assertEquals(percent, a.mProgressView.getPercent(), 0);
        // Each tap during an export opens the cancel dialog, and No dismisses it with the export
        // still running.
        for (View v : new View[]{a.pickSongLayout, a.layoutImage.findViewById(0)}) {
            v.performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btnNo).performClick();
        }
        // Back during an export shows the dialog instead of finishing or starting anything.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(ffmpegRunning());
        assertEquals(View.VISIBLE, a.layoutProgress.getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        // Yes ends the ffmpeg child and resets the text to a hidden 0 and the ring to 0.
        idleUntil(() -> !ffmpegRunning(), 5000);
        assertEquals(View.GONE, a.layoutProgress.getVisibility());
        assertEquals(View.GONE, a.txtProgress.getVisibility());
        assertEquals("0", a.txtProgress.getText().toString());
        assertEquals(0f, a.mProgressView.getPercent(), 0);
        a.btnExport.performClick();
        // Export then opens the reward dialog again, so a new export can start.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnWatch));
    }

    @Test // a failing command (the logo missing) shows its failure text and ends the export
    public void failingCommandShowsFailure() throws Exception {
        VideoEditActivity a = openEdit(false, false);
        export(a, R.id.btnExport);
        idleUntil(() -> a.layoutProgress.getVisibility() == View.GONE, 20000);
        String text = a.txtProgress.getText().toString();
        // The failure text starts with "onFailure(): " and names logo.png, and the text stays
        // visible after the panel hides.
        assertTrue(text, text.startsWith("onFailure(): ") && text.contains("logo.png"));
        assertEquals(View.VISIBLE, a.txtProgress.getVisibility());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}

/*
 * Runs the video editor through song selection and export against real media. editor() fills the
 * effect folder for a fixed zip URL and opens VideoEditActivity on a JoData for it. pick() goes
 * through SongActivity with SongTest's helpers and hands its result back, and export() presses
 * both export buttons and waits for the next screen. seconds() measures the written file with
 * ffprobe, so it must follow export(). SongTest.songs must run first, since it registers the
 * device songs and records the players the dialogs create.
 */
package com.velvevel.videostatusmaker;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velvevel.videostatusmaker.Data.JoData;
import com.velvevel.videostatusmaker.Utils.Function;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.util.DataSource;

public class SongFitTest extends AppTestBase {
    /**
     * Output path of the latest export, set by export() and read by seconds().
     */
    static String video;
    /**
     * Controller of the latest editor, kept so a test can pause and resume it.
     */
    static ActivityController<VideoEditActivity> screen;

    /** The editor on the downloaded Ocean effect (two photos, 4 s or as long as given), as HomeFragment's item opens it. */
    static VideoEditActivity editor(int seconds) throws Exception {
        String zip = server.url() + "/zip/ocean.zip";
        FileUtils.copyDirectory(new File("stubs/server-data/effects/ocean"), new File(Function.getEffectFolder(zip)));
        File data = new File(Function.getEffectFolder(zip), "data.json");
        // Each of the two photo inputs gets half the requested length by integer division:
        // editor(12) turns "-t 2 -i" into "-t 6 -i", and an odd 5 would give 2 s each.
        FileUtils.write(data, FileUtils.readFileToString(data, UTF_8).replace("-t 2 -i", "-t " + seconds / 2 + " -i"), UTF_8);
        FileUtils.copyFile(new File("stubs/server-data/logo.png"), new File(Function.getLogoPath(false)));
        JoData jo = new JoData();
        jo.setEffectId("2"); jo.setEffectName("Ocean");
        jo.setEffectOutput(server.url() + "/files/effects/ocean/sample.mp4");
        jo.setEffectZip(zip);
        jo.setEffectWidth(180); jo.setEffectHeight(320); jo.setEffectDuration(seconds);
        // setup() takes the activity through create, start and resume; the controller is stored in
        // screen before get() returns the activity.
        return (screen = Robolectric.buildActivity(VideoEditActivity.class, new Intent().putExtra("mJoData", jo))).setup().get();
    }

    /** Picker, the song's row, its Use; the result goes back to the editor. Returns the dialog that opens. */
    static Dialog pick(VideoEditActivity e, int row) throws Exception {
        e.findViewById(R.id.pickSongLayout).performClick();
        Intent i = shadowOf(e).getNextStartedActivity();
        assertEquals(SongActivity.class.getName(), i.getComponent().getClassName());
        SongActivity s = SongTest.open(i);
        // The row is tapped before Use because, as SongTest shows, that tap is what makes Use
        // visible.
        SongTest.row(s, row).performClick();
        SongTest.row(s, row).findViewById(R.id.btnUse).performClick();
        // Hands SongActivity's result code and intent to the editor, matched to the intent that
        // started it.
        shadowOf(e).receiveResult(i, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        // The latest dialog shown anywhere: the Mute or Repeat choice for a song shorter than the
        // effect, or the trim dialog for a longer one.
        return ShadowDialog.getLatestDialog();
    }

    /** Exports (with the watermark) until the share screen opens; returns the command that ran. */
    static String export(VideoEditActivity e) throws Exception {
        e.findViewById(R.id.btnExport).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnExport).performClick();
        // nextStarted waits up to 30000 ms for the next activity; its JoData names the written
        // video.
        video = ((JoData) nextStarted(e, 30000).getSerializableExtra("mJoData")).getEffectOutput();
        // Only logs starting with "-loop" count, and reduce keeps the last, so repeated exports in
        // one test each see their own command; get() throws when none was logged.
        return ShadowLog.getLogsForTag("RunCommand").stream().filter(l -> l.msg.startsWith("-loop")).reduce((a, b) -> b).get().msg;
    }

    /** The saved video's length in seconds: of its audio ("a") or video ("v") stream, or of the whole file (null). */
    static double seconds(String stream) throws Exception {
        // With null the selector is "v" but the entry is format=duration, the whole container's
        // length; csv=p=0 prints the bare number.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", stream == null ? "v" : stream, "-show_entries",
                stream == null ? "format=duration" : "stream=duration", "-of", "csv=p=0", video).start();
        // An absent stream prints nothing, and the empty text fails parseDouble.
        return Double.parseDouble(new String(p.getInputStream().readAllBytes()).trim());
    }

    static String text(View v, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) b.append(((TextView) v.findViewById(id)).getText()).append(' ');
        return b.toString().trim();
    }

    /** Drags a thumb of the trim bar from one second to another (bar scaled for a 6 s song). */
    static void drag(Dialog d, int from, int to) {
        View bar = d.findViewById(R.id.mSeekBar);
        bar.measure(View.MeasureSpec.makeMeasureSpec(620, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 620, 40);
        // r is the bar's thumb radius (10 dp), step the pixels per second of a 6 s span; at
        // density 1, r = 10 and step = 100, so second 3 is at x = 310.
        float r = 10 * bar.getResources().getDisplayMetrics().density, step = (620 - 2 * r) / 6;
        // Down picks the nearer thumb: from 0..4, drag(d, 0, 3) takes the start; then from 3..4,
        // drag(d, 4, 5) is 0 from the end, so it takes the end.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, r + from * step, 20, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, r + to * step, 20, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, r + to * step, 20, 0));
    }

    @Test // no song: the effect's own audio; song shorter than the effect: Mute maps it once (a later song's trim cancelled keeps it), Repeat concats it to cover the effect
    public void shortSongAsksMuteOrRepeatAndTheExportCarriesTheMode() throws Exception {
        SongTest.songs(true);
        // The song is expected as its temp copy, spaces turned into underscores, just before the
        // filter graph.
        String song = " -i " + Function.getTempFolder() + "/My_Song.m4a -filter_complex ";
        // With no song, the effect's own audio, input 2, is mapped and copied without re-encoding.
        assertTrue(export(editor(4)).contains(" -map [final] -map 2:a -y -threads 8 -c:a copy /"));

        VideoEditActivity e = editor(4);
        Dialog d = pick(e, 0);
        d.findViewById(R.id.btnMute).performClick();
        assertFalse(d.isShowing());
        assertEquals("My Song(Muted)", text(e.getWindow().getDecorView(), R.id.txtSelectedSong));
        // Long Tune's trim dialog is cancelled, which must leave the muted My Song selected.
        pick(e, 1).findViewById(R.id.txtCancel).performClick();
        String cmd = export(e);
        // The muted song is input 4, mapped once with no -shortest, so the audio lasts the song's
        // 2 s.
        assertTrue(cmd, cmd.contains(song + "[0:v]") && cmd.contains(" -map [final] -map 4:a -y -threads 8 /"));
        assertEquals(2, seconds("a"), 0.2);

        e = editor(12);
        pick(e, 0).findViewById(R.id.btnRepeat).performClick();
        assertEquals("My Song(Repeat)", text(e.getWindow().getDecorView(), R.id.txtSelectedSong));
        cmd = export(e);
        // Nine copies of the 2 s song make 18 s; -shortest then cuts the output at the 12 s video.
        assertTrue(cmd, cmd.contains(song + "[4][4][4][4][4][4][4][4][4]concat=n=9:v=0:a=1[repeataudio];[0:v]")
                && cmd.contains(" -map [final] -map [repeataudio] -shortest -y -threads 8 /"));
        assertEquals(12, seconds("v"), 0.1);
        assertEquals(12, seconds("a"), 0.1);
        assertEquals(12, seconds(null), 0.1);
    }

    @Test // song as long as the effect or longer: trim in whole seconds, texts follow, preview from the start (also after leaving and returning), Apply keeps, Cancel keeps; the audio is the range
    public void longSongTrimsAndApplyKeepsTheRangeWhileCancelKeepsThePrevious() throws Exception {
        SongTest.songs(true);
        VideoEditActivity e = editor(4);
        Dialog d = pick(e, 1);
        // The dialog opens with the effect's 4 s selected from 00:00, within the song's full 00:00
        // to 00:06.
        assertEquals("Long Tune 00:00 00:04 00:00 00:06", text(d.getWindow().getDecorView(), R.id.txtSongName,
                R.id.txtEffectStartTime, R.id.txtEffectEndTime, R.id.txtStartDuration, R.id.txtEndDuration));
        String copy = Function.getTempFolder() + "/Long_Tune.m4a";
        // The newest recorded player is the dialog's preview, playing the temp copy.
        MediaPlayer preview = SongTest.players.get(SongTest.players.size() - 1);
        assertEquals(DataSource.toDataSource(copy), shadowOf(preview).getDataSource());
        screen.pause().resume();
        drag(d, 0, 3);
        drag(d, 4, 5);
        assertEquals("00:03 00:05", text(d.getWindow().getDecorView(), R.id.txtEffectStartTime, R.id.txtEffectEndTime));
        // Running the main looper's queued work lets the preview restart at the new range start.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(preview.isPlaying());
        assertEquals(3000, preview.getCurrentPosition());
        d.findViewById(R.id.txtApply).performClick();
        assertFalse(d.isShowing());
        assertEquals("Long Tune", text(e.getWindow().getDecorView(), R.id.txtSelectedSong));

        d = pick(e, 1);
        // Cancel discards this 0..2 range, so the earlier 3..5 reaches the export.
        drag(d, 0, 2);
        d.findViewById(R.id.txtCancel).performClick();
        assertFalse(d.isShowing());
        String cmd = export(e);
        // Start 3 s, length 5 - 3 = 2 s, mapped as input 4 with -shortest and re-encoded.
        assertTrue(cmd, cmd.contains(" -ss 00:00:03 -t 00:00:02 -i " + copy + " -filter_complex [0:v]")
                && cmd.contains(" -map [final] -map 4:a -shortest -y -threads 8 /") && !cmd.contains("-c:a copy"));
        assertEquals(2, seconds("a"), 0.1);
    }
}

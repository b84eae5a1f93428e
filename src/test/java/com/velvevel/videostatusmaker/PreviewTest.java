/*
 * Exercises PreviewVideoActivity: sample playback and view counting, Back and Close, and the
 * Create button's offline, download, unpack and failure paths. effect() builds a JoData the way
 * HomeFragment does, with its sample and zip URLs pointing at the stub server. open() builds the
 * activity from an intent or an effect, and player() exposes the VideoView shadow so tests can
 * fire the prepared and completion callbacks themselves. status() reads the download view's text,
 * and settle() sleeps and then drains the main looper so background work can post its results.
 * server.count(id, kind) gives the stub server's tally of view or used calls for an effect id, and
 * tests compare it before and after an action.
 */
package com.velvevel.videostatusmaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvevel.videostatusmaker.Data.JoData;
import com.velvevel.videostatusmaker.Exomedia.ui.widget.VideoView;
import com.velvevel.videostatusmaker.Utils.Function;
import com.velvevel.videostatusmaker.Utils.Preferences;
import com.velvevel.videostatusmaker.adapter.VideoAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

public class PreviewTest extends AppTestBase {

    /** An effect as HomeFragment builds it from the server's list. */
    static JoData effect(String id, String folder) {
        JoData jo = new JoData();
        jo.setEffectId(id);
        // The sample lives at /files/effects/<folder>/sample.mp4 and the zip at /zip/<folder>.zip;
        // the zip's name also decides the local effect folder.
        jo.setEffectOutput(server.url() + "/files/effects/" + folder + "/sample.mp4");
        jo.setEffectZip(server.url() + "/zip/" + folder + ".zip");
        jo.setEffectWidth(180);
        jo.setEffectHeight(320);
        jo.setEffectDuration(4);
        return jo;
    }

    static PreviewVideoActivity open(Intent intent) {
        return Robolectric.buildActivity(PreviewVideoActivity.class, intent).setup().get();
    }

    static PreviewVideoActivity open(JoData jo) {
        return open(new Intent(RuntimeEnvironment.getApplication(), PreviewVideoActivity.class).putExtra("mJoData", jo));
    }

    static ShadowVideoView player(PreviewVideoActivity p) {
        // The cast works because this VideoView has an android.widget.VideoView shadow, which the
        // tests use to fire the callbacks directly.
        return shadowOf((VideoView) p.findViewById(R.id.mVideoView));
    }

    static String status(PreviewVideoActivity p) {
        // The downloader's first child is a container whose second child shows the status text,
        // such as a percentage, "Done" or "Failed".
        ViewGroup box = (ViewGroup) ((ViewGroup) p.findViewById(R.id.elasticDownloader)).getChildAt(0);
        return ((TextView) box.getChildAt(1)).getText().toString();
    }

    static void settle(int ms) throws Exception {
        // The sleep gives background threads time to finish, and idle then runs whatever they
        // posted to the main thread.
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Job: a grid tap previews the sample URL, prepared starts it and counts one view, completion restarts, Close leaves.
    @Test
    public void previewFromHomePlaysSampleCountsViewRestartsAndCloses() throws Exception {
        HomeActivity home = startHome();
        RecyclerView list = home.findViewById(R.id.rvList);
        // Measuring and laying out by hand makes the RecyclerView create its child views; without
        // it, getChildAt(0) would be null.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(PreviewVideoActivity.class.getName(), intent.getComponent().getClassName());
        PreviewVideoActivity p = open(intent);
        ShadowVideoView sv = player(p);
        // With no local copy of the effect, the preview streams the server's sample URL of the
        // first grid item.
        assertEquals(server.url() + "/files/effects/galaxy/sample.mp4", sv.getVideoURIString());
        final int views = server.count("4", "view");
        // Prepared starts playback and sends one view count for effect "4".
        sv.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, sv.getCurrentVideoState());
        idleUntil(() -> server.count("4", "view") == views + 1, 10000);
        VideoView vv = p.findViewById(R.id.mVideoView);
        // Completion seeks back to 0 and starts again, even from a paused position 4 s in.
        vv.seekTo(4000);
        vv.pause();
        sv.getOnCompletionListener().onCompletion(null);
        assertEquals(ShadowVideoView.START, sv.getCurrentVideoState());
        assertEquals(0, vv.getCurrentPosition());
        p.findViewById(R.id.imgClose).performClick();
        assertTrue(p.isFinishing());
        // Close only finishes the activity and starts nothing else.
        assertNull(shadowOf(p).getNextStartedActivity());
    }

    // Job: a preview opened from a notification (through the splash) goes Home on Back; a plain one only leaves.
    @Test
    public void backOpensHomeOnlyWhenOpenedFromNotification() throws Exception {
        Intent notify = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("isNotify", true).putExtra("mJoData", effect("2", "ocean"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, notify).setup().get();
        grantWhenAsked(splash);
        PreviewVideoActivity p = open(nextStarted(splash, 20000));
        // When opened through the notification path, Back starts Home as well as finishing.
        p.onBackPressed();
        assertTrue(p.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        PreviewVideoActivity plain = open(effect("2", "ocean"));
        plain.onBackPressed();
        assertTrue(plain.isFinishing());
        assertNull(shadowOf(plain).getNextStartedActivity());
    }

    // Create offline: only the no_network toast; nothing counted, cleared, downloaded or opened.
    @Test
    public void createOfflineOnlyShowsNoNetworkToast() throws Exception {
        PreviewVideoActivity p = open(effect("1", "sunrise"));
        // A stored selected image; an offline Create must leave it as it is.
        Preferences.putString(Preferences.TEMP_DATA, Preferences.KEY_SELECTED_IMAGE + 0, "x.jpg");
        int used = server.count("1", "used");
        shadowOf((ConnectivityManager) p.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        p.findViewById(R.id.btnCreateVideo).performClick();
        // The 400 ms let any background call finish, so the toast count and the used count below
        // would show it.
        settle(400);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(p.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertEquals("x.jpg", Preferences.getString(Preferences.TEMP_DATA, Preferences.KEY_SELECTED_IMAGE + 0));
        assertEquals(View.GONE, p.findViewById(R.id.layoutProgress).getVisibility());
        assertNull(shadowOf(p).getNextStartedActivity());
        assertEquals(used, server.count("1", "used"));
    }

    // Job: Create counts a use, clears temp, downloads with progress, unpacks with the token, opens the editor; no second view; then local copy and instant open.
    @Test
    public void createDownloadsUnpacksOpensEditorAndLaterPlaysLocalCopy() throws Exception {
        HomeActivity home = startHome();
        // Position 1 is Ocean (id "2"), taken from the adapter so the JoData is exactly what
        // HomeFragment built.
        JoData jo = ((VideoAdapter) ((RecyclerView) home.findViewById(R.id.rvList)).getAdapter()).getVideo(1);
        PreviewVideoActivity p = open(jo);
        File old = new File(Function.getTempFolder(), "old.jpg");
        // A leftover file in the temp folder, which Create must delete.
        assertTrue(old.createNewFile());
        Preferences.putString(Preferences.TEMP_DATA, Preferences.KEY_SELECTED_IMAGE + 0, "x.jpg");
        final int used = server.count("2", "used");
        int views = server.count("2", "view");
        p.findViewById(R.id.btnCreateVideo).performClick();
        // The overlay shows, the temp folder is emptied and the stored image is removed before the
        // click returns.
        assertEquals(View.VISIBLE, p.findViewById(R.id.layoutProgress).getVisibility());
        assertFalse(old.exists());
        assertNull(Preferences.getString(Preferences.TEMP_DATA, Preferences.KEY_SELECTED_IMAGE + 0));
        player(p).getOnPreparedListener().onPrepared(null);
        // Once the download has started, a prepared callback no longer starts playback.
        assertNotEquals(ShadowVideoView.START, player(p).getCurrentVideoState());
        List<String> shown = new ArrayList<>();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Main-looper tasks run one at a time, recording the status after each, so the brief
        // "100%" is caught before "Done"; when the looper is idle, the loop sleeps so the download
        // thread can post. It gives up after 20 s.
        for (long end = System.currentTimeMillis() + 20000; shadowOf(p).peekNextStartedActivity() == null; ) {
            assertTrue(System.currentTimeMillis() < end);
            if (main.isIdle()) Thread.sleep(10);
            else main.runOneTask();
            shown.add(status(p));
        }
        assertTrue(shown.toString(), shown.contains("100%"));
        assertEquals("Done", status(p));
        Intent edit = shadowOf(p).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(jo.getEffectZip(), ((JoData) edit.getSerializableExtra("mJoData")).getEffectZip());
        // The zip is saved under the effect path by its own file name, and the unpacked folder
        // holds data.json and img1.jpg.
        assertTrue(new File(Function.getEffectPath(), "ocean.zip").exists());
        assertTrue(new File(Function.getEffectFolder(jo.getEffectZip()), "data.json").exists());
        assertTrue(new File(Function.getEffectFolder(jo.getEffectZip()), "img1.jpg").exists());
        // The used count goes up by exactly one, asynchronously, and the view count stays the same
        // because playback never started.
        idleUntil(() -> server.count("2", "used") == used + 1, 10000);
        settle(300);
        assertEquals(views, server.count("2", "view"));
        PreviewVideoActivity again = open(jo);
        // Reopening plays the local sample.mp4 in the effect folder instead of the server URL.
        assertEquals(new File(Function.getEffectFolder(jo.getEffectZip()), "sample.mp4").getAbsolutePath(),
                player(again).getVideoURIString());
        again.findViewById(R.id.btnCreateVideo).performClick();
        // With the effect already unpacked, Create opens the editor at once and the progress
        // overlay stays hidden.
        assertEquals(VideoEditActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, again.findViewById(R.id.layoutProgress).getVisibility());
    }

    // Create with a failing download: the download view fails, its overlay goes and the effect's folder is deleted.
    @Test
    public void downloadErrorShowsFailureAndDeletesEffectFolder() throws Exception {
        final PreviewVideoActivity p = open(effect("3", "nosuch"));
        File folder = new File(Function.getEffectPath(), "nosuch");
        // "nosuch" has no zip on the server, and the partial file shows that the failure removes
        // the whole folder, not just what it downloaded.
        assertTrue(new File(folder, "part").createNewFile());
        p.findViewById(R.id.btnCreateVideo).performClick();
        // The download view ends on "Failed"; the overlay then hides and no editor opens.
        idleUntil(() -> "Failed".equals(status(p)), 10000);
        assertEquals(View.GONE, p.findViewById(R.id.layoutProgress).getVisibility());
        assertFalse(folder.exists());
        assertNull(shadowOf(p).getNextStartedActivity());
    }
}

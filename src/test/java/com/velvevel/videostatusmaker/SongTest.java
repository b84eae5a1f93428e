/*
 * Fakes the device's music library and drives SongActivity through it. Media serves, under the
 * "media" authority, the rows songs() puts in its static list, and album art only for album 1.
 * songs() also makes the two m4a files with ffmpeg once, gives the MediaPlayer shadow a length for
 * each song's original and temp-copy path, and records every player created afterwards. open(),
 * row(), use() and shown() read the activity's list after forcing a layout, and SongFitTest reuses
 * them. songs() must run before open() in each test, because it resets the rows and the players.
 */
package com.velvevel.videostatusmaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvevel.videostatusmaker.Data.JoData;
import com.velvevel.videostatusmaker.Utils.Function;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class SongTest extends AppTestBase {
    /**
     * Null until the first songs() call; the generated files are then reused by every later test
     * in the same JVM.
     */
    static File dir;
    /**
     * Players in creation order: index 0 is the list's player, and the last one is the newest
     * dialog's.
     */
    static final List<MediaPlayer> players = new ArrayList<>();
    static ActivityController<SongActivity> screen;

    /** The device's MediaStore audio table; album 1 has art. */
    public static class Media extends ContentProvider {
        static final List<Object[]> rows = new ArrayList<>();
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // Each row must give its values in this column order.
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "title", "artist", "_data", "duration", "album_id", "is_music"});
            // Selection, arguments and sort order are ignored: the audio URI always gets every row
            // in insertion order, and any other URI an empty cursor with the same columns.
            if (u.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)) for (Object[] r : rows) c.addRow(r);
            return c;
        }
        public ParcelFileDescriptor openFile(Uri u, String mode) throws FileNotFoundException {
            // Only album 1's art URI opens a file; album 2 gets FileNotFoundException, which is
            // why Long Tune shows no art.
            if (!u.toString().endsWith("albumart/1")) throw new FileNotFoundException(u.toString());
            return ParcelFileDescriptor.open(new File("stubs/server-data/effects/ocean/thumb.png"), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Spaces are kept, e.g. "My Song" gives target/songs/My Song.m4a as an absolute path.
     */
    static String path(String name) { return new File(dir, name + ".m4a").getAbsolutePath(); }

    /** The device holds My Song (Alpha, 2 s, album art) and Long Tune (Beta, 6 s, no art), or none. */
    static void songs(boolean any) throws Exception {
        if (dir == null) {
            (dir = new File("target/songs")).mkdirs();
            for (String[] s : new String[][]{{"My Song", "2"}, {"Long Tune", "6"}})
                assertEquals(0, new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=d=" + s[1], "-c:a", "aac", path(s[0])).start().waitFor());
        }
        // Clearing first means songs(false) leaves the library empty.
        Media.rows.clear();
        if (any) {
            // Values in column order: id, title, artist, path, duration in ms, album id, is_music.
            Media.rows.add(new Object[]{1, "My Song", "Alpha", path("My Song"), 2000, 1, 1});
            Media.rows.add(new Object[]{2, "Long Tune", "Beta", path("Long Tune"), 6000, 2, 1});
        }
        // Registers Media under MediaStore's authority "media", so the resolver's queries and art
        // requests reach it.
        Robolectric.setupContentProvider(Media.class, "media");
        for (String n : new String[]{"My Song", "Long Tune"})
            for (String p : new String[]{path(n), Function.getTempFolder() + "/" + n.replace(' ', '_') + ".m4a"})
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(p), new ShadowMediaPlayer.MediaInfo(6000, 0));
        players.clear();
        // Every player created from here on is appended to players.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
    }

    static SongActivity open(Intent intent) throws Exception {
        SongActivity a = (screen = Robolectric.buildActivity(SongActivity.class, intent)).setup().get();
        // Waits up to 5 s until loading has ended either way: the list has an adapter, or the
        // no-song text shows.
        idleUntil(() -> ((RecyclerView) a.findViewById(R.id.listSong)).getAdapter() != null
                || a.findViewById(R.id.txtNoSong).getVisibility() == View.VISIBLE, 5000);
        return a;
    }

    static View row(SongActivity a, int i) {
        RecyclerView list = a.findViewById(R.id.listSong);
        // The RecyclerView only makes child views on layout, so each call lays it out again and
        // returns rows for the current, possibly filtered, adapter.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Past the last row this is null, which ends shown()'s loop.
        return list.getChildAt(i);
    }

    static int use(SongActivity a, int i) { return row(a, i).findViewById(R.id.btnUse).getVisibility(); }

    static String shown(SongActivity a) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; row(a, i) != null; i++)
            for (int id : new int[]{R.id.txtSongName, R.id.txtSongArtist, R.id.txtSongDuration})
                b.append(((TextView) row(a, i).findViewById(id)).getText()).append(id == R.id.txtSongDuration ? ";" : "|");
        return b.toString();
    }

    @Test // list (title, artist, duration, art or icon); search by title or artist ignoring case; clear; no songs
    public void listsSongsSearchFiltersAndNoSongsShowsText() throws Exception {
        songs(true);
        SongActivity a = open(null);
        assertEquals("My Song|Alpha|00:02;Long Tune|Beta|00:06;", shown(a));
        ImageView art = row(a, 0).findViewById(R.id.imgSongArt), none = row(a, 1).findViewById(R.id.imgSongArt);
        // Art loads in the background, so the test waits up to 30 s; the row without art gets the
        // icon as its background.
        idleUntil(() -> art.getDrawable() != null && none.getBackground() != null, 30000);
        assertEquals(R.drawable.icon, shadowOf(none.getBackground()).getCreatedFromResId());
        SearchView search = a.findViewById(R.id.searchView);
        // Matching ignores case and covers the artist: "ALPHA" finds My Song by Alpha, and "tUNE"
        // then finds Long Tune by its title.
        search.setQuery("ALPHA", false);
        assertEquals("My Song|Alpha|00:02;", shown(a));
        search.setQuery("tUNE", false);
        assertEquals("Long Tune|Beta|00:06;", shown(a));
        a.findViewById(R.id.search_close_btn).performClick();
        assertEquals("My Song|Alpha|00:02;Long Tune|Beta|00:06;", shown(a));

        songs(false);
        SongActivity empty = open(null);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.txtNoSong).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.layoutData).getVisibility());
    }

    @Test // tap previews and shows Use, tap again pauses; leaving pauses it and a tap on return plays; Use returns the song copied to temp without spaces
    public void tapPreviewsAndPausesAndUseReturnsTheCopiedSong() throws Exception {
        songs(true);
        SongActivity a = open(null);
        // One player serves every row: tapping Long Tune switches this same player's source.
        MediaPlayer player = players.get(0);
        row(a, 0).performClick();
        assertTrue(player.isPlaying());
        assertEquals(View.VISIBLE, use(a, 0));
        row(a, 1).performClick();
        assertTrue(player.isPlaying());
        assertEquals(DataSource.toDataSource(path("Long Tune")), shadowOf(player).getDataSource());
        assertEquals(View.GONE, use(a, 0));
        assertEquals(View.VISIBLE, use(a, 1));
        // A second tap on the playing row pauses it and hides its Use again.
        row(a, 1).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
        assertEquals(View.GONE, use(a, 1));
        row(a, 0).performClick();
        screen.pause().resume();
        // The pause and resume stopped playback; the next tap plays again.
        assertFalse(player.isPlaying());
        row(a, 0).performClick();
        assertTrue(player.isPlaying());
        row(a, 0).findViewById(R.id.btnUse).performClick();
        assertTrue(a.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(a).getResultCode());
        String used = ((JoData) shadowOf(a).getResultIntent().getSerializableExtra("mJoData")).getEffectOutput();
        assertEquals(Function.getTempFolder() + "/My_Song.m4a", used);
        // The returned file is a byte-for-byte copy of the original song.
        assertTrue(FileUtils.contentEquals(new File(path("My Song")), new File(used)));
    }
}

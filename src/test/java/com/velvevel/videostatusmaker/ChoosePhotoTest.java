/*
 * Drives the photo picker end to end. A fake media provider lists generated PNGs. open starts
 * VideoEditActivity with the stub effect, clicks a thumbnail and builds ChoosePhotoActivity from
 * the resulting intent. The tests then check slots, albums, the folder grid, cropping, the saved
 * selection and the exported video. They compare colours at image centres with near and shown, and
 * poll with waitFor and row, so images that load asynchronously get time to appear.
 */
package com.velvevel.videostatusmaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.*;
import android.graphics.*;
import android.graphics.drawable.*;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.*;
import android.view.*;
import android.widget.*;

import com.velvevel.videostatusmaker.Data.*;
import com.velvevel.videostatusmaker.Utils.*;

import java.io.*;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class ChoosePhotoTest extends AppTestBase {
    /**
     * IMG2 is the centre colour expected in slot 1 while it holds no chosen photo, and in the
     * exported video at 3 s.
     */
    static final int RED = Color.RED, GREEN = Color.GREEN, BLUE = Color.BLUE, YELLOW = Color.YELLOW, IMG2 = Color.rgb(80, 196, 251);
    /**
     * Static because Media reads it; open must fill it before the provider is queried.
     */
    static String[] rows;

    /**
     * Ignores the URI, projection, selection and order, and returns every path in rows with its
     * parent folder's name as bucket_display_name; open registers it under the authority "media".
     */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_data", "bucket_display_name"});
            for (String r : rows) c.addRow(new Object[]{r, new File(r).getParentFile().getName()});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Writes a PNG filled with side, with a full-height band of mid across the middle half; for
     * 400 wide the band spans x 100 to 300. The last-modified time orders photos, with larger
     * values counting as newer.
     */
    static String photo(String path, int w, int h, int side, int mid, long time) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null).getParentFile(), path);
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(side);
        Paint p = new Paint();
        p.setColor(mid);
        new Canvas(b).drawRect(w / 4f, 0, w - w / 4f, h, p);
        try (FileOutputStream out = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
        f.setLastModified(time);
        return f.getAbsolutePath();
    }

    /**
     * Two colours match when the summed absolute difference of red, green and blue is under 60;
     * alpha is ignored.
     */
    static boolean near(int c, int rgb) {
        return Math.abs(Color.red(c) - Color.red(rgb)) + Math.abs(Color.green(c) - Color.green(rgb)) + Math.abs(Color.blue(c) - Color.blue(rgb)) < 60;
    }

    /**
     * Returns 0 when no bitmap is shown, and 0 is never near any of the test colours.
     */
    static int shown(ImageView v) {
        if (!(v.getDrawable() instanceof BitmapDrawable)) return 0;
        Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    static void waitFor(final Callable<Boolean> c) throws Exception {
        // Each poll also moves the main-looper clock 50 ms, and the whole wait gives up after 20
        // s.
        idleUntil(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); return c.call(); }, 20000);
    }

    static View row(Activity a, int id, int i) throws Exception {
        final RecyclerView rv = a.findViewById(id);
        int spec = View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY);
        // Measures and lays out the list again on every poll, because rows only become children
        // after layout and the adapter may fill later.
        waitFor(() -> { rv.measure(spec, spec); rv.layout(0, 0, 480, 480); return rv.getChildCount() > i; });
        return rv.getChildAt(i);
    }

    VideoEditActivity edit;
    Intent choose;

    ChoosePhotoActivity open(int thumb) throws Exception {
        Robolectric.setupContentProvider(Media.class, "media");
        // Holiday gets one photo and Camera three; the times make h1 the newest, then c3, c2 and
        // c1.
        rows = new String[]{photo("P/Holiday/h1.png", 400, 320, RED, YELLOW, 4000000), photo("P/Camera/c3.png", 40, 40, BLUE, BLUE, 3000000),
                photo("P/Camera/c2.png", 40, 40, GREEN, GREEN, 2000000), photo("P/Camera/c1.png", 40, 40, RED, RED, 1000000)};
        JoData jo = new JoData();
        jo.setEffectZip(server.url() + "/zip/ocean.zip");
        jo.setEffectOutput(server.url() + "/files/effects/ocean/sample.mp4");
        jo.setEffectDuration(4);
        // Places the stub effect files in the folder getEffectFolder names for this zip URL.
        FileUtils.copyDirectory(new File("stubs/server-data/effects/ocean"), new File(Function.getEffectFolder(jo.getEffectZip())));
        edit = Robolectric.buildActivity(VideoEditActivity.class, new Intent().putExtra("mJoData", jo)).setup().get();
        // The clicked thumbnail decides which slot starts highlighted in the picker.
        thumb(thumb, 0).performClick();
        choose = next(edit, ChoosePhotoActivity.class);
        return Robolectric.buildActivity(ChoosePhotoActivity.class, choose).setup().get();
    }

    ImageView thumb(int i, int layer) {
        // Child i of layoutImage, then that child's first child, then the child at index layer (1
        // is the picture layer checked below).
        return (ImageView) ((ViewGroup) ((ViewGroup) ((ViewGroup) edit.findViewById(R.id.layoutImage)).getChildAt(i)).getChildAt(0)).getChildAt(layer);
    }

    static Intent next(Activity a, Class<?> c) throws Exception {
        Intent i;
        // Skips intents for other classes, such as the permission request, until one targets c.
        do i = nextStarted(a, 60000); while (i.getComponent() == null || !i.getComponent().getClassName().equals(c.getName()));
        return i;
    }

    static View slot(Activity a, int i) {
        return ((LinearLayout) a.findViewById(R.id.layoutListItemSelect)).getChildAt(i);
    }

    static boolean lit(Activity a, int i) {
        View f = slot(a, i).findViewById(R.id.frameLayout);
        // A slot counts as highlighted only when its frameLayout background is a ColorDrawable in
        // colorPrimaryDark.
        return f.getBackground() instanceof ColorDrawable && ((ColorDrawable) f.getBackground()).getColor() == a.getColor(R.color.colorPrimaryDark);
    }

    @Test // strip, highlight, albums with their own photo counts, folder grid newest first (filled on the main thread), Back twice
    public void stripAlbumsFolderGridAndBack() throws Exception {
        // A stored path for slot 0 makes that slot open already filled with a red photo.
        Preferences.putString(Preferences.TEMP_DATA, Preferences.KEY_SELECTED_IMAGE + 0, photo("P/Old/o.png", 40, 40, RED, RED, 0));
        final ChoosePhotoActivity a = open(1);
        grantWhenAsked(a);
        assertEquals(2, ((LinearLayout) a.findViewById(R.id.layoutListItemSelect)).getChildCount());
        waitFor(() -> near(shown(slot(a, 0).findViewById(R.id.imgItemImage)), RED) && near(shown(slot(a, 1).findViewById(R.id.imgItemImage)), IMG2));
        assertTrue(slot(a, 0).findViewById(R.id.imgDelete).isShown() && !slot(a, 1).findViewById(R.id.imgDelete).isShown());
        // open(1) clicked the second thumbnail, so slot 1 starts highlighted, and clicking slot 0
        // moves the highlight.
        assertTrue(lit(a, 1) && !lit(a, 0));
        slot(a, 0).findViewById(R.id.mainCardView).performClick();
        assertTrue(lit(a, 0) && !lit(a, 1));

        View albums = a.findViewById(R.id.gridViewAlbum), grid = a.findViewById(R.id.gridViewListAlbum), holiday = row(a, R.id.gridViewAlbum, 0), camera = row(a, R.id.gridViewAlbum, 1);
        assertEquals("Holiday 1 Camera 3", ((TextView) holiday.findViewById(R.id.name_album)).getText() + " " + ((TextView) holiday.findViewById(R.id.total_image)).getText() + " " + ((TextView) camera.findViewById(R.id.name_album)).getText()
                + " " + ((TextView) camera.findViewById(R.id.total_image)).getText());
        // An album icon shows its newest photo: Holiday's h1 has a yellow centre band, and
        // Camera's newest is the blue c3.
        waitFor(() -> near(shown(holiday.findViewById(R.id.icon_album)), YELLOW) && near(shown(camera.findViewById(R.id.icon_album)), BLUE));

        // Runs AsyncTask work on the calling thread, so the grid is still empty right after the
        // click and its rows arrive through later main-looper work.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        camera.findViewById(R.id.layoutRoot).performClick();
        assertEquals(0, ((RecyclerView) grid).getAdapter().getItemCount());
        assertEquals("Camera", ((TextView) a.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(3, ((GridLayoutManager) ((RecyclerView) grid).getLayoutManager()).getSpanCount());
        // Newest first: c3 blue, c2 green, c1 red.
        waitFor(() -> near(shown(row(a, R.id.gridViewListAlbum, 0).findViewById(R.id.imageItem)), BLUE)
                && near(shown(row(a, R.id.gridViewListAlbum, 1).findViewById(R.id.imageItem)), GREEN) && near(shown(row(a, R.id.gridViewListAlbum, 2).findViewById(R.id.imageItem)), RED));
        assertTrue(albums.getVisibility() == View.GONE && grid.getVisibility() == View.VISIBLE);
        // Back inside a folder returns to the albums without finishing; only a second Back from
        // the albums finishes.
        a.findViewById(R.id.imgBack).performClick();
        assertTrue(albums.getVisibility() == View.VISIBLE && grid.getVisibility() == View.GONE);
        assertEquals("Choose Photo", ((TextView) a.findViewById(R.id.txtTitle)).getText().toString());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test // storage permission refused: the screen closes
    public void permissionRefusedCloses() throws Exception {
        ChoosePhotoActivity a = open(0);
        assertFalse(a.isFinishing());
        // An int of -1 is PackageManager.PERMISSION_DENIED.
        a.onRequestPermissionsResult(1001, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{-1});
        assertTrue(a.isFinishing());
    }

    @Test // photo -> Crop with the slot's size; result fills the highlighted slot; delete resets; Done stores; edit shows it, export uses it
    public void pickedPhotoFillsSlotAndReachesExport() throws Exception {
        Preferences.putString(Preferences.TEMP_DATA, Preferences.KEY_SELECTED_IMAGE + 0, photo("P/Old/o.png", 40, 40, RED, RED, 0));
        final ChoosePhotoActivity a = open(1);
        grantWhenAsked(a);
        slot(a, 0).findViewById(R.id.mainCardView).performClick();
        final ImageView add = slot(a, 0).findViewById(R.id.imgAdd);
        View del = slot(a, 0).findViewById(R.id.imgDelete);
        row(a, R.id.gridViewAlbum, 0).findViewById(R.id.layoutRoot).performClick();
        // The first pass picks, crops, then deletes; the second picks and crops again and breaks,
        // so Done stores the second crop.
        for (int k = 0; k < 2; k++) {
            row(a, R.id.gridViewListAlbum, 0).findViewById(R.id.layoutRoot).performClick();
            Intent crop = next(a, CropActivity.class);
            ImageData d = (ImageData) crop.getSerializableExtra("mImgData");
            // The crop request carries the photo's path, the slot's file name and the slot's
            // 180x320 size.
            assertEquals(rows[0] + " img1.jpg 180x320", crop.getStringExtra("mUrl") + " " + d.getImgName() + " " + d.getImgWidth() + "x" + d.getImgHeight());
            CropActivity c = Robolectric.buildActivity(CropActivity.class, crop).setup().get();
            c.findViewById(R.id.imgDone).performClick();
            // Hands the crop screen's own result back to the picker.
            shadowOf(a).receiveResult(crop, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
            // The crop's centre lies in h1's yellow band.
            waitFor(() -> near(shown(add), YELLOW));
            assertTrue(del.isShown());
            assertEquals(slot(a, 0).findViewById(R.id.imgItemImage).getWidth(), add.getWidth());
            if (k > 0) break;
            // The highlight moves to slot 1, yet slot 0's delete still clears slot 0 and stores
            // "Na" for it.
            slot(a, 1).findViewById(R.id.mainCardView).performClick();
            del.performClick();
            assertFalse(near(shown(add), YELLOW) || del.isShown());
            assertEquals("Na", Preferences.getString(Preferences.TEMP_DATA, Preferences.KEY_SELECTED_IMAGE + 0));
            slot(a, 0).findViewById(R.id.mainCardView).performClick();
        }
        a.findViewById(R.id.imgDone).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // Done stores the cropped file's path in the temp folder for slot 0.
        assertEquals(new File(Function.getTempFolder(), "img1.jpg").getPath(), Preferences.getString(Preferences.TEMP_DATA, Preferences.KEY_SELECTED_IMAGE + 0));

        shadowOf(edit).receiveResult(choose, Activity.RESULT_OK, shadowOf(a).getResultIntent());
        // Only the first thumbnail takes the new photo.
        assertTrue(near(shown(thumb(0, 1)), YELLOW) && !near(shown(thumb(1, 1)), YELLOW));
        edit.findViewById(R.id.btnExport).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnWatch).performClick();
        String out = ((JoData) next(edit, ShareActivity.class).getSerializableExtra("mJoData")).getEffectOutput();
        // At 0.5 s the video shows slot 0's yellow crop, and at 3 s it shows slot 1's unfilled
        // image.
        assertTrue(near(frame(out, "0.5"), YELLOW) && near(frame(out, "3"), IMG2));
    }

    static int frame(String video, String time) throws Exception {
        File png = File.createTempFile("frame", ".png");
        // Needs an ffmpeg executable on the PATH; it seeks to time, writes one frame as PNG, and a
        // non-zero exit fails the test.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-ss", time, "-i", video, "-frames:v", "1", png.getPath()).inheritIO().start().waitFor());
        Bitmap b = BitmapFactory.decodeFile(png.getPath());
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }
}

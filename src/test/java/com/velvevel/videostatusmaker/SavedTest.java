/*
 * Checks SavedActivity: which files in the save folder it lists and in what order, their
 * thumbnails, the share tap, Back, and the empty state. Thumbnails come from
 * ShadowMediaMetadataRetriever, which is set up so every saved file yields the same 180x320 frame.
 * A second SavedAdapter is bound into an existing row to check what a row shows when its video
 * fails.
 */
package com.velvevel.videostatusmaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.velvevel.videostatusmaker.Data.JoData;
import com.velvevel.videostatusmaker.Utils.Function;
import com.velvevel.videostatusmaker.adapter.SavedAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

public class SavedTest extends AppTestBase {

    private static SavedActivity open() throws Exception {
        SavedActivity a = Robolectric.buildActivity(SavedActivity.class).setup().get();
        // Waits for the loading dialog, shown while the folder is scanned, to close.
        idleUntil(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing(), 10000);
        return a;
    }

    @Test // the saved videos by name descending, each with its thumbnail (a row rebound to a video that fails drops the old one); a tap opens ShareActivity for it; Back opens HomeActivity
    public void listsSavedVideos() throws Exception {
        String dir = Function.getSaveFolder();
        // Two plain VideoStatus files, one hidden by a leading dot and a text file; only the two
        // plain mp4 files are listed.
        for (String name : new String[]{"VideoStatus_1.mp4", "VideoStatus_2.mp4", ".VideoStatus_3.mp4", "notes.txt"}) {
            FileUtils.copyFile(new File("stubs/server-data/effects/ocean/sample.mp4"), new File(dir, name));
        }
        // Every file descriptor maps to the same data source key, so the one frame added below
        // serves as the thumbnail for every file.
        DataSource.setFileDescriptorTransform((fd, offset) -> "saved video");
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource("saved video"), -1, Bitmap.createBitmap(180, 320, Bitmap.Config.ARGB_8888));
        SavedActivity a = open();
        assertEquals(View.GONE, a.txtNoVideo.getVisibility());
        // Manual layout makes the RecyclerView create view holders for positions 0 and 1.
        a.rvList.measure(1080, 1920);
        a.rvList.layout(0, 0, 1080, 1920);
        assertEquals(2, a.rvList.getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) {
            View row = a.rvList.findViewHolderForAdapterPosition(i).itemView;
            ImageView thumb = row.findViewById(R.id.imgView);
            idleUntil(() -> thumb.getDrawable() instanceof BitmapDrawable, 10000);
            assertEquals(320, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getHeight());
            row.findViewById(R.id.mainCardView).performClick();
            Intent share = shadowOf(a).getNextStartedActivity();
            assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
            JoData jo = (JoData) share.getSerializableExtra("mJoData");
            // Names sort descending, so position 0 is VideoStatus_2 and position 1 is
            // VideoStatus_1; the JoData also marks the share as coming from the saved list.
            assertEquals(new File(dir, "VideoStatus_" + (2 - i) + ".mp4").getPath(), jo.getEffectOutput());
            assertTrue(jo.isSavedActivity());
        }
        ImageView thumb = a.rvList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgView);
        JoData gone = new JoData();
        gone.setEffectOutput(dir + "/VideoStatus_9.mp4");
        // Rebinds row 0 through an adapter whose single video does not exist, reusing the row's
        // old thumbnail view.
        new SavedAdapter(a, new ArrayList<>(List.of(gone))).onBindViewHolder(a.rvList.findViewHolderForAdapterPosition(0), 0);
        idleUntil(() -> thumb.getBackground() != null, 10000);
        // The failure sets a background and removes the earlier drawable instead of keeping the
        // old thumbnail.
        assertNull(thumb.getDrawable());
        a.onBackPressed();
        assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test // no saved video: the no-video text instead of the list
    public void noVideoText() throws Exception {
        SavedActivity a = open();
        assertEquals(View.VISIBLE, a.txtNoVideo.getVisibility());
        assertEquals(View.GONE, a.rvList.getVisibility());
    }
}

/*
 * Checks ShareActivity for an exported video: looping playback, the per-app share buttons, and the
 * Home, My Videos and Back buttons. open() copies the sample clip into the save folder and starts
 * the activity with a JoData that points at it, its saved flag telling whether the screen was
 * reached from the saved list. The share test installs each target package through the package
 * manager shadow between two clicks, so both the missing and the installed case are seen.
 */
package com.velvevel.videostatusmaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;

import com.velvevel.videostatusmaker.Data.JoData;
import com.velvevel.videostatusmaker.Utils.Function;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

public class ShareTest extends AppTestBase {
    private File video;

    private ShareActivity open(boolean fromSaved) throws Exception {
        // The file goes into the real save folder under the VideoStatus_ name pattern, and the
        // field keeps it for comparison with the shared stream.
        video = new File(Function.getSaveFolder(), "VideoStatus_20260101_120000.mp4");
        FileUtils.copyFile(new File("stubs/server-data/effects/ocean/sample.mp4"), video);
        JoData jo = new JoData();
        jo.setEffectOutput(video.getPath());
        jo.setSavedActivity(fromSaved);
        return Robolectric.buildActivity(ShareActivity.class, new Intent().putExtra("mJoData", jo)).setup().get();
    }

    static void assertOpened(Activity a, Class<?> cls) {
        assertEquals(cls.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test // the video plays once prepared and starts again from the beginning when it completes
    public void loopsTheVideo() throws Exception {
        ShareActivity a = open(false);
        // The view is cast to android.widget.VideoView so its Robolectric shadow can fire the
        // prepared and completion callbacks.
        ShadowVideoView v = shadowOf((android.widget.VideoView) a.mVideoView);
        assertEquals(video.getPath(), v.getVideoURIString());
        v.getOnPreparedListener().onPrepared(null);
        assertTrue(a.mVideoView.isPlaying());
        a.mVideoView.seekTo(4000);
        a.mVideoView.pause();
        v.getOnCompletionListener().onCompletion(null);
        assertEquals(0, a.mVideoView.getCurrentPosition());
        assertTrue(a.mVideoView.isPlaying());
    }

    @Test // WhatsApp, Facebook, Instagram: a toast when not installed, else shared to that app; More: a chooser with the video and text
    public void sharesTheVideo() throws Exception {
        ShareActivity a = open(false);
        View[] buttons = {a.imgWhatsapp, a.imgFacebook, a.imgInsta, a.imgMore};
        // A null package stands for the More button, which shares with no target package.
        String[] apps = {"com.whatsapp", "com.facebook.katana", "com.instagram.android", null};
        for (int i = 0; i < 4; i++) {
            if (apps[i] != null) {
                buttons[i].performClick();
                // A click with the package missing shows only a toast and starts nothing; the
                // package is then installed for the second click.
                assertTrue(ShadowToast.getTextOfLatestToast().endsWith(" is not installed"));
                assertNull(shadowOf(a).getNextStartedActivity());
                PackageInfo info = new PackageInfo();
                info.packageName = apps[i];
                shadowOf(a.getPackageManager()).installPackage(info);
            }
            buttons[i].performClick();
            Intent chooser = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            // The send intent is aimed at the app's package, or at none for More, and carries the
            // file URI and the share text with the app's own store link.
            assertEquals(apps[i], send.getPackage());
            assertEquals(Uri.fromFile(video), send.getParcelableExtra(Intent.EXTRA_STREAM));
            assertEquals(a.getString(R.string.share_video, "https://play.google.com/store/apps/details?id=" + a.getPackageName()),
                    send.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test // after an export: Home and Back open HomeActivity, My Videos opens SavedActivity
    public void homeAndMyVideos() throws Exception {
        ShareActivity a = open(false);
        // After an export (not from the saved list) the My Videos button shows.
        assertEquals(View.VISIBLE, a.btnMyVideo.getVisibility());
        a.imgHome.performClick();
        assertOpened(a, HomeActivity.class);
        a.btnMyVideo.performClick();
        assertOpened(a, SavedActivity.class);
        a.onBackPressed();
        assertOpened(a, HomeActivity.class);
    }

    @Test // opened from My Videos: a back arrow and no My Videos; the arrow (Back) returns there
    public void fromSavedShowsBackArrow() throws Exception {
        ShareActivity a = open(true);
        assertEquals(View.GONE, a.btnMyVideo.getVisibility());
        // Comparing constant states checks that the home button now shows the back-arrow drawable.
        assertEquals(a.getDrawable(R.drawable.ic_back_arrow).getConstantState(), a.imgHome.getDrawable().getConstantState());
        a.imgHome.performClick();
        assertTrue(a.isFinishing());
        // From the saved list, the arrow only finishes the activity and starts nothing.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}

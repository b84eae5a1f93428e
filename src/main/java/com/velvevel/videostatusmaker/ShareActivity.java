/*
 * Plays a finished video on a loop and shares its file through ACTION_SEND, either to one specific
 * app once it is confirmed installed or to any app through the chooser. The JoData from the
 * "mJoData" extra gives the file path and whether the screen was opened from the saved list. That
 * flag decides the home or back icon, whether the my-videos button shows and where back leads. The
 * player is paused in onPause and onStop and released in onDestroy.
 */
package com.velvevel.videostatusmaker;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velvevel.videostatusmaker.Data.JoData;
import com.velvevel.videostatusmaker.Exomedia.listeners.CompletionListener;
import com.velvevel.videostatusmaker.Exomedia.listeners.PreparedListener;
import com.velvevel.videostatusmaker.Exomedia.ui.widget.VideoView;
import com.velvevel.videostatusmaker.Utils.Function;

import java.io.File;

public class ShareActivity extends AppCompatActivity {

    @BindView(R.id.mAdView)
    RelativeLayout mAdView;
    @BindView(R.id.imgWhatsapp)
    ImageView imgWhatsapp;
    @BindView(R.id.imgFacebook)
    ImageView imgFacebook;
    @BindView(R.id.imgInsta)
    ImageView imgInsta;
    @BindView(R.id.imgMore)
    ImageView imgMore;
    @BindView(R.id.mVideoView)
    VideoView mVideoView;
    @BindView(R.id.imgHome)
    ImageView imgHome;
    @BindView(R.id.btnMyVideo)
    AppCompatButton btnMyVideo;

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * turns into false.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            Function.logDebug("ShareActivity", e.getMessage());
            app_installed = false;
        }
        return app_installed;
    }

    private JoData videoData;
    private boolean fromSavedActivity;

    /**
     * Shares only when the file at getEffectOutput() exists. Otherwise it shows a toast and sends
     * nothing.
     */
    private void shareVideo(String packageName) {
        File videoFile = new File(videoData.getEffectOutput());
        if (videoFile.exists()) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            // The share_video string is formatted with a store link built from the app's package
            // name.
            String shareContent = String.format(getString(R.string.share_video), "https://play.google.com/store/apps/details?id=" + Function.getAppPackageName());
            Uri videoUri = Uri.fromFile(videoFile);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            // With a package, the chooser lists only that app's targets; with null, it lists every
            // app that accepts video.
            if (packageName != null)
                shareIntent.setPackage(packageName);
            // Lets the receiving app read the attached stream URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
            // A chooser is shown even when the intent already names one package.
            startActivity(Intent.createChooser(shareIntent, "Share Statusly"));
        } else
            Toast.makeText(this, "Something went wrong...!!", Toast.LENGTH_SHORT).show();
    }

    private void setupShareButtons() {
        imgWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each app-specific button checks the install first. The more button skips the
                // check and shares with no package.
                if (isAppInstalled("com.whatsapp"))
                    shareVideo("com.whatsapp");
                else
                    Toast.makeText(ShareActivity.this, "WhatsApp is not installed", Toast.LENGTH_SHORT).show();
            }
        });

        imgFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAppInstalled("com.facebook.katana"))
                    shareVideo("com.facebook.katana");
                else
                    Toast.makeText(ShareActivity.this, "Facebook is not installed", Toast.LENGTH_SHORT).show();
            }
        });

        imgInsta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAppInstalled("com.instagram.android"))
                    shareVideo("com.instagram.android");
                else
                    Toast.makeText(ShareActivity.this, "Instragam is not installed", Toast.LENGTH_SHORT).show();
            }
        });

        imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareVideo(null);
            }
        });
    }

    private void releasePlayer() {
        Function.logDebug("ExoMediaPlayer", "Release Player");
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mVideoView.release();
            mVideoView = null;
        }
    }

    @Override
    public void onBackPressed() {
        // From the saved list, back returns there. Otherwise HomeActivity is opened with openFlag
        // instead of going back to the previous screen.
        if (fromSavedActivity) {
            super.onBackPressed();
            finish();
        } else
            Function.openActivity(ShareActivity.this, HomeActivity.class, Function.openFlag, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        ButterKnife.bind(this);

        Function.loadBannerAd(mAdView);

        videoData = (JoData) getIntent().getSerializableExtra("mJoData");

        // Set to true by the JoData that SavedActivity builds for a tapped item.
        fromSavedActivity = videoData.isSavedActivity();

        // From the saved list, the icon is a back arrow and my-videos is hidden, because that list
        // is where the user came from.
        if (fromSavedActivity) {
            imgHome.setImageResource(R.drawable.ic_back_arrow);
            btnMyVideo.setVisibility(View.GONE);
        } else {
            imgHome.setImageResource(R.drawable.ic_home_black_24dp);
            btnMyVideo.setVisibility(View.VISIBLE);
        }


        mVideoView.initPlayer();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mVideoView.setVideoURI(Uri.parse(videoData.getEffectOutput()));
        mVideoView.setOnPreparedListener(new PreparedListener() {
            @Override
            public void onPrepared() {
                // Unlike the preview screen, playback starts on every prepare, with no gate.
                mVideoView.start();
            }
        });

        mVideoView.setOnCompletionListener(new CompletionListener() {
            @Override
            public void onCompletion() {
                // Restarting on completion keeps the video looping.
                mVideoView.restart();
            }
        });

        btnMyVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Function.openActivity(ShareActivity.this, SavedActivity.class, Function.openFlag, null);
            }
        });

        // In both modes this gives the same result as the back key.
        imgHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fromSavedActivity) {
                    onBackPressed();
                } else
                    Function.openActivity(ShareActivity.this, HomeActivity.class, Function.openFlag, null);
            }
        });

        setupShareButtons();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Function.logDebug("PreviewActivity", "onDestroy");
        // releasePlayer nulls mVideoView, so the null checks in onPause and onStop skip it
        // afterwards.
        releasePlayer();
    }

    @Override
    protected void onPause() {
        Function.logDebug("PreviewActivity", "onPause");
        super.onPause();
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pausing here as well as in onPause keeps a playing video paused while the screen is
        // hidden.
        if (mVideoView != null && mVideoView.isPlaying())
            mVideoView.pause();
        Function.logDebug("PreviewActivity", "onStop\t");
    }
}

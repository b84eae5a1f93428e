/*
 * Shows an effect's preview video fullscreen in portrait and loops it. When create is tapped with
 * a network, it gets the effect archive (downloading and unpacking it if it is not yet local) and
 * then opens VideoEditActivity. onCreate reads a JoData from the "mJoData" extra, plays a local
 * output file if one exists, and wires the buttons. startDownload stores a PRDownloader id in
 * downloadId, which its callbacks reset, and layoutProgress shows progress over the screen. onStop
 * and onDestroy cancel every download. The static helpers unwrap a Context to find its Activity so
 * its window can go fullscreen.
 */
package com.velvevel.videostatusmaker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.downloader.Status;
import com.velvevel.videostatusmaker.Data.JoData;
import com.velvevel.videostatusmaker.Exomedia.listeners.CompletionListener;
import com.velvevel.videostatusmaker.Exomedia.listeners.PreparedListener;
import com.velvevel.videostatusmaker.Exomedia.ui.widget.VideoView;
import com.velvevel.videostatusmaker.Utils.Function;
import com.velvevel.videostatusmaker.Utils.NetworkUtils;
import com.velvevel.videostatusmaker.Utils.Preferences;

import is.arontibo.library.ElasticDownloadView;

import java.io.File;
import java.io.IOException;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import org.apache.commons.io.FileUtils;

public class PreviewVideoActivity extends AppCompatActivity {
    /**
     * Read by setFullscreen. Because the flag is static and public, changing it affects every
     * later setFullscreen call from any screen.
     */
    public static boolean hideActionBar = true;
    public static boolean enableFullscreen = true;

    /**
     * These views stay null until ButterKnife.bind(this) runs in onCreate, so nothing may touch
     * them earlier.
     */
    @BindView(R.id.layoutProgress)
    FrameLayout layoutProgress;
    @BindView(R.id.elasticDownloader)
    ElasticDownloadView elasticDownloader;
    @BindView(R.id.mVideoView)
    VideoView mVideoView;
    @BindView(R.id.imgClose)
    ImageView imgClose;
    @BindView(R.id.layoutRelative)
    RelativeLayout layoutRelative;
    @BindView(R.id.btnCreateVideo)
    AppCompatTextView btnCreateVideo;

    /**
     * Comes from the intent. Its effect zip URL is used to find the local folder, to check whether
     * the effect is downloaded and to pick the download target.
     */
    private JoData effectData;
    /**
     * Set once in onCreate, either to a path inside the effect's folder or to getEffectOutput() as
     * given.
     */
    private String videoPath = null;
    /**
     * 0 means no download is tracked. It is reset to 0 in the cancel and failure callbacks, so the
     * next tap starts a new request.
     */
    private int downloadId = 0;
    /**
     * Becomes true on the first create tap. After that, onPrepared no longer auto-starts playback
     * or counts another "view" if the player prepares again.
     */
    private boolean created = false;
    /**
     * Read from the "isNotify" extra. When true, leaving this screen opens HomeActivity.
     */
    private boolean fromNotification = false;

    /**
     * Repeated taps do nothing while the tracked id reports Status.RUNNING. A Status.PAUSED id goes
     * to PRDownloader.resume(downloadId) instead of starting a second request.
     */
    private void startDownload(final Activity activity, final JoData joData) {
        if (Status.RUNNING == PRDownloader.getStatus(downloadId)) {
            return;
        }
        if (Status.PAUSED == PRDownloader.getStatus(downloadId)) {
            PRDownloader.resume(downloadId);
            return;
        }
        final String zipUrl = joData.getEffectZip();
        // zipName is the name taken from the URL. It names both the download target inside the
        // effect path and the file handed to extraction.
        final String zipName = Function.getFileName(zipUrl, true);

        // build().start(...) returns the request id. That id is kept so the RUNNING/PAUSED checks
        // above apply to later taps.
        downloadId = PRDownloader.download(zipUrl, Function.getEffectPath(), zipName)
                .build()
                .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {

                    }
                })
                .setOnPauseListener(new OnPauseListener() {
                    @Override
                    public void onPause() {

                    }
                })
                .setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        downloadId = 0;
                        // Hiding the overlay makes the create button reachable again.
                        layoutProgress.setVisibility(View.GONE);
                    }
                })
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(final Progress progress) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final long currentProgress = progress.currentBytes;
                                final long totalProgress = progress.totalBytes;
                                // Multiplying before dividing keeps the integer result from
                                // rounding down to zero. For example, 512 of 2048 bytes gives
                                // 51200 / 2048 = 25, while 512 / 2048 * 100 would give 0.
                                long percent = (currentProgress * 100) / totalProgress;
                                Function.logDebug("DownloadVideo", "Percent : " + percent + "%");
                                elasticDownloader.setProgress(percent);
                            }
                        });
                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        // The success animation plays first, and then the overlay is hidden.
                        elasticDownloader.success();
                        layoutProgress.setVisibility(View.GONE);
                        Function.logDebug("DownloadVideo", "Download Complete Successfully");
                        // Extract the downloaded effect archive into the effect folder
                        try {
                            // Opens the archive at the same effect path and zipName that the
                            // download was saved under.
                            ZipFile zipFile = new ZipFile(Function.getEffectPath() + File.separator + zipName);
                            // The password from Preferences lets zip4j read encrypted entries.
                            zipFile.setPassword(Preferences.getZipPassword());
                            // Extracts into the effect path itself, so the folder layout inside
                            // the archive decides where the files land.
                            zipFile.extractAll(Function.getEffectPath());
                        } catch (ZipException e) {
                            // A ZipException is only printed. The editor below is opened either
                            // way.
                            e.printStackTrace();
                        }
                        // Hands the same JoData to the editor, started with Function.openFlag.
                        Function.openActivity(PreviewVideoActivity.this, VideoEditActivity.class, Function.openFlag, joData);
                    }

                    @Override
                    public void onError(com.downloader.Error anError) {
                        downloadId = 0;
                        elasticDownloader.fail();
                        // The overlay goes, so create can be tapped again.
                        layoutProgress.setVisibility(View.GONE);
                        Function.logDebug("DownloadVideo", "Download Video Error : " + anError + "\t" + zipUrl);
                        // Removes the effect's folder, derived from the same zip URL, with a
                        // recursive Commons IO delete. A failed delete is only logged with the
                        // folder path.
                        File effectFolder = new File(Function.getEffectFolder(joData.getEffectZip()));
                        if (effectFolder.exists())
                            try {
                                FileUtils.deleteDirectory(effectFolder);
                            } catch (IOException e) {
                                Function.logDebug("DownloadVideo", "Delete Video Error : " + e.getMessage() + "\t" + effectFolder.getAbsolutePath());
                                e.printStackTrace();
                            }
                    }
                });
    }

    /**
     * Set an Activity Window to Fullscreen Mode.
     *
     * @param currentContext Current Context
     */
    @SuppressLint("RestrictedApi")
    public static void setFullscreen(Context currentContext) {
        // The action bar is hidden only when the context resolves to an AppCompatActivity. Turning
        // off the show/hide animation first makes the hide take effect at once.
        if (hideActionBar && PreviewVideoActivity.getAppCompatActivity(currentContext) != null) {
            ActionBar actionBar = PreviewVideoActivity.getAppCompatActivity(currentContext).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setShowHideAnimationEnabled(false);
                actionBar.hide();
            }
        }
        // setFlags with the same value and mask changes only the FLAG_FULLSCREEN bit and leaves
        // the other window flags as they are.
        if (enableFullscreen)
            PreviewVideoActivity.getActivityWindow(currentContext)
                    .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Get the current Context Window
     *
     * @param currentContext Current Context
     * @return Current Window
     */
    public static Window getActivityWindow(Context currentContext) {
        // Tries the AppCompatActivity lookup first, which unwraps only support
        // ContextThemeWrapper. It then falls back to getActivity, which unwraps any
        // ContextWrapper.
        return getAppCompatActivity(currentContext) != null ?
                getAppCompatActivity(currentContext).getWindow() : getActivity(currentContext).getWindow();
    }

    /**
     * Get the current Context App Compat Activity
     *
     * @param currentContext Current Context
     * @return Current App Compat Activity or Null
     */
    public static AppCompatActivity getAppCompatActivity(Context currentContext) {
        // Walks down base contexts only through android.support.v7.view.ContextThemeWrapper. For
        // example, a support theme wrapper around an AppCompatActivity is unwrapped once and the
        // activity is returned. Any other wrapper type returns null.
        if (currentContext == null) {
            return null;
        } else if (currentContext instanceof AppCompatActivity) {
            return (AppCompatActivity) currentContext;
        } else if (currentContext instanceof ContextThemeWrapper) {
            return getAppCompatActivity(((ContextThemeWrapper) currentContext).getBaseContext());
        }
        return null;
    }

    /**
     * Get the current Context Activity
     *
     * @param currentContext Current Context
     * @return Current Activity or Null
     */
    public static Activity getActivity(Context currentContext) {
        // Recurses through every ContextWrapper until it reaches an Activity. It returns null when
        // the chain ends in a base that is neither.
        if (currentContext == null) {
            return null;
        } else if (currentContext instanceof Activity) {
            return (Activity) currentContext;
        } else if (currentContext instanceof ContextWrapper) {
            return getActivity(((ContextWrapper) currentContext).getBaseContext());
        }
        return null;
    }

    /**
     * Deletes the temp folder before a new video is created.
     */
    private void deleteTempFolder() {
        File tempFolder = new File(Function.getTempFolder());
        if (tempFolder.exists())
            try {
                // Preferences are cleared before the delete inside the try, so TEMP_DATA is
                // already gone even if deleteDirectory then throws. When the folder is absent,
                // nothing is cleared.
                Preferences.clear(Preferences.TEMP_DATA);
                FileUtils.deleteDirectory(tempFolder);
                Function.logDebug("TempFolder", "Deleted TempFolder....**\t" + tempFolder.getAbsolutePath());
            } catch (IOException e) {
                Function.logDebug("TempFolder", "Delete TempFolder Error : " + e.getMessage() + "\t" + tempFolder.getAbsolutePath());
                e.printStackTrace();
            }
        else
            Function.logDebug("TempFolder", "Not Exits TempFolder..\t" + tempFolder.getAbsolutePath());
    }

    private void releasePlayer() {
        Function.logDebug("ExoMediaPlayer", "Release Player");
        // Setting the field to null makes a second call do nothing, and makes the null checks in
        // onPause and onStop skip the player.
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mVideoView.release();
            mVideoView = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This screen was opened from a notification, so the user is sent to HomeActivity on the
        // way out.
        if (fromNotification)
            startActivity(new Intent(PreviewVideoActivity.this, HomeActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        // Binding must come after setContentView, because the views are looked up in the inflated
        // content.
        ButterKnife.bind(this);
        setFullscreen(this);
        effectData = (JoData) getIntent().getSerializableExtra("mJoData");
        fromNotification = getIntent().getBooleanExtra("isNotify", false);
        // Prefers a file named by getEffectOutput() inside the effect's local folder. If there is
        // none, the output value is played as given.
        if (Function.fileExistsInFolder(effectData.getEffectZip(), effectData.getEffectOutput()))
            videoPath = Function.getFilePathInFolder(effectData.getEffectZip(), effectData.getEffectOutput());
        else
            videoPath = effectData.getEffectOutput();

        mVideoView.initPlayer();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mVideoView.setVideoURI(Uri.parse(videoPath));
        mVideoView.setOnPreparedListener(new PreparedListener() {
            @Override
            public void onPrepared() {
                if (!created) {
                    mVideoView.start();
                    // The "view" count is sent only on the first prepare before create, together
                    // with the auto-start.
                    Function.updateEffectCount(PreviewVideoActivity.this, effectData.getEffectId(), "view");
                }
            }
        });
        mVideoView.setOnCompletionListener(new CompletionListener() {
            @Override
            public void onCompletion() {
                // Restarting on completion makes the preview loop.
                mVideoView.restart();
            }
        });

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        btnCreateVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a network, the tap only shows a toast: playback, counts, temp data and
                // created stay as they were.
                if (NetworkUtils.isNetworkAvailable(PreviewVideoActivity.this)) {
                    mVideoView.pause();
                    // "used" is counted on every tap that has a network, whether or not a download
                    // is needed.
                    Function.updateEffectCount(PreviewVideoActivity.this, effectData.getEffectId(), "used");
                    // Clears the previous session's temp data before the editor starts a new
                    // video.
                    deleteTempFolder();
                    created = true;
                    // If the effect is missing, the download starts and the overlay with its intro
                    // animation is shown. Otherwise the editor opens at once.
                    if (!Function.isEffectDownloaded(effectData.getEffectZip())) {
                        startDownload(PreviewVideoActivity.this, effectData);
                        layoutProgress.setVisibility(View.VISIBLE);
                        elasticDownloader.startIntro();
                    } else {
                        Function.logDebug("DownloadVideo", "Already Exits...........******************");
                        Function.openActivity(PreviewVideoActivity.this, VideoEditActivity.class, Function.openFlag, effectData);
                    }
                } else
                    Toast.makeText(PreviewVideoActivity.this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        });

        // Giving the overlay a click listener makes it clickable, so it takes the taps meant for
        // the views beneath it while a download runs.
        layoutProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.w("Progressing", "Progress Run.....");
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Function.logDebug("PreviewActivity", "onDestroy");
        releasePlayer();
        // Plays the fail state and cancels all PRDownloader requests, not only this screen's.
        elasticDownloader.fail();
        PRDownloader.cancelAll();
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
        if (mVideoView != null && mVideoView.isPlaying())
            mVideoView.pause();

        // Runs whenever the screen is hidden, including when VideoEditActivity opens on top. Any
        // download in progress is cancelled, so a later create tap has to start over.
        elasticDownloader.fail();
        PRDownloader.cancelAll();
        Function.logDebug("PreviewActivity", "onStop\t");
    }
}

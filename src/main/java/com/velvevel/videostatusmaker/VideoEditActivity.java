/*
 * Lets the user replace the photos of a chosen video effect and pick a song, then renders the
 * result with ffmpeg. onCreate loads the effect's JoData, loops its preview video and builds one
 * thumbnail per image slot. Picked photo paths travel through Preferences keyed by slot index, and
 * are read back both to refresh the thumbnails and to build the command. Export runs through the
 * reward dialog and the ad callbacks, which set withWatermark before calling exportVideo.
 * buildAndRunCommand then rewrites the effect's command template, adds the watermark input and
 * then the audio input, in that order, and runs it. isExporting, set when ffmpeg starts and
 * cleared on success, failure or cancel, gates the pickers, the export button and Back.
 */
package com.velvevel.videostatusmaker;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.timqi.sectorprogressview.ColorfulRingProgressView;
import com.velvevel.videostatusmaker.Data.ImageData;
import com.velvevel.videostatusmaker.Data.JoData;
import com.velvevel.videostatusmaker.Data.SongData;
import com.velvevel.videostatusmaker.Data.StaticData;
import com.velvevel.videostatusmaker.Exomedia.listeners.CompletionListener;
import com.velvevel.videostatusmaker.Exomedia.listeners.PreparedListener;
import com.velvevel.videostatusmaker.Exomedia.ui.widget.VideoView;
import com.velvevel.videostatusmaker.Utils.Function;
import com.velvevel.videostatusmaker.Utils.Preferences;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Listens to the rewarded video ad itself: onRewarded and onRewardedVideoAdClosed together decide
 * whether the next export drops the watermark.
 */
public class VideoEditActivity extends AppCompatActivity implements RewardedVideoAdListener {

    /**
     * This class assigns it only when a trim dialog is cancelled. onActivityResult reads it after
     * the song picker returns, and ignores that result while it is null.
     */
    public static SongData selectedSong = null;
    @BindView(R.id.mVideoView)
    VideoView mVideoView;
    @BindView(R.id.layoutImage)
    LinearLayout layoutImage;
    @BindView(R.id.btnExport)
    AppCompatButton btnExport;
    @BindView(R.id.pickSongLayout)
    LinearLayout pickSongLayout;
    @BindView(R.id.txtSelectedSong)
    AppCompatTextView txtSelectedSong;
    @BindView(R.id.txtProgress)
    TextView txtProgress;
    @BindView(R.id.layoutProgress)
    LinearLayout layoutProgress;
    @BindView(R.id.mProgressView)
    ColorfulRingProgressView mProgressView;
    @BindView(R.id.mAdView)
    RelativeLayout mAdView;
    @BindView(R.id.imgBack)
    ImageView imgBack;
    /**
     * Effect description: command template, effect folder, duration in seconds and width. onCreate
     * replaces it with the fuller copy that Function.loadEffectData returns.
     */
    private JoData joData;
    /**
     * Slots the user can replace. Each name is a token in the command template, and each index is
     * the suffix of that slot's Preferences keys.
     */
    private ArrayList<ImageData> imageList;
    /**
     * Fixed assets of the effect. It is filled only in buildAndRunCommand, so applyWatermark and
     * applyAudioFilter, which read its size, must run after it.
     */
    private ArrayList<StaticData> staticList;
    private FFmpeg ffmpeg;
    private String outputPath;
    /**
     * Values for audioMode. modeNormal leaves the template's own audio untouched.
     */
    private final int modeNormal = 1;
    private final int modeTrim = 2;
    private final int modeRepeat = 3;
    private final int modeMute = 4;
    /**
     * Preview source: the effect output inside the effect folder when that file exists, otherwise
     * the raw effect output value.
     */
    private String videoPath = null;
    /**
     * Slot whose thumbnail was tapped last. It equals the id given to that thumbnail ImageView in
     * onCreate.
     */
    private int selectedImageIndex = -1;
    private RewardedVideoAd rewardVideoAd;
    private InterstitialAd interstitialAd;
    /**
     * Holds the ic_add overlay views, one per slot in slot order, not the thumbnails.
     * onActivityResult draws picked photos onto these overlays.
     */
    private ArrayList<ImageView> imageViews = new ArrayList<>();
    private int audioMode = modeNormal;
    /**
     * Formatted -ss start and -t length used by modeTrim. They hold values only after Apply in the
     * trim dialog.
     */
    private String[] trimTimes = new String[2];
    /**
     * Song file added as the extra ffmpeg input. It stays null until a song is applied, and while
     * audioMode is modeNormal it is not used.
     */
    private String trimmedSongPath = null;
    /**
     * The song of trimmedSongPath. A cancelled trim dialog puts it back into selectedSong.
     */
    private SongData appliedSong = null;
    private boolean rewardGranted = false;
    /**
     * True by default. Only the ad callbacks clear it, and applyWatermark runs whenever it is
     * still true at export.
     */
    private boolean withWatermark = true;
    /**
     * Preview player for the trim dialog. stopMediaPlayer nulls it, and each trim dialog creates a
     * fresh one.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private boolean isExporting = false;

    /**
     * Adds the chosen song as an extra ffmpeg input and remaps the output audio to it, according
     * to audioMode. The template must map its own audio as input imageList.size(); each branch
     * swaps that exact " -map [final] -map N:a" text. If that text is absent, the song input is
     * added but never mapped.
     */
    private String applyAudioFilter(String mCommand) {

        String tempCmd = mCommand;

        /*
            The audio input comes after the images and statics,
            plus one more if the watermark is added.
        */
        int mAudioIdx = imageList.size() + staticList.size();
        String mAudioPath = trimmedSongPath;

        Function.logDebug("AddAudio", "" +
                "*************************************");

        // Example: 4 images and 2 statics put the song at input 6, or at 7 when the logo input was
        // inserted ahead of it.
        if (withWatermark) {
            mAudioIdx++;
        }

        if (audioMode == modeTrim) {

            // Because -ss and -t sit before -i, they apply to the song input only, so ffmpeg reads
            // just the selected range. -shortest then ends the output at the shorter of the video
            // and the trimmed song.
            tempCmd = tempCmd.replace(" -filter_complex"," -ss " + trimTimes[0] + " -t " + trimTimes[1] + " -i " + mAudioPath + " -filter_complex");
            tempCmd = tempCmd.replace(" -map [final] -map " + imageList.size() + ":a"," -map [final] -map " + mAudioIdx + ":a -shortest");

        } else if (audioMode == modeRepeat) {

            /*
             * Concatenate the song several times so that it covers the whole effect.
             * */

            int maxDuration = joData.getEffectDuration();
            // Song durations are in milliseconds and the effect duration is in seconds, so the
            // song is converted to whole seconds before dividing.
            int songDuration = selectedSong.getSongDuration() / 1000;
            String strRepeat = "";

            int songRepeats = maxDuration / songDuration;

            // Example: a 30 s effect and a 12 s song give songRepeats = 2 and loop = 2 + 3 = 5
            // copies. -shortest later drops whatever runs past the video.
            int loop = songRepeats + 3;

            Function.logDebug("AudioRepeat", "Song Duration : " + songRepeats + "\tLooping : " + loop);

            // Every copy references the same input. Example: song input 6 with loop 4 (20 s
            // effect, 15 s song) starts the graph with
            // "[6][6][6][6]concat=n=4:v=0:a=1[repeataudio];".
            for (int idx = 0; idx < loop; idx++) {
                strRepeat += "[" + mAudioIdx + "]";
            }

            strRepeat += "concat=n=" + loop + ":v=0:a=1[repeataudio];";
            Function.logDebug("AudioRepeat", "**********StrRepeat : " + strRepeat);

            // The concat chain ends in ";" and is placed in front of the existing graph, so the
            // template's own filters follow unchanged. This match needs the space after
            // -filter_complex.
            tempCmd = tempCmd.replace(" -filter_complex ", " -i " + mAudioPath + " -filter_complex " + strRepeat);
            // The looped audio is mapped by its filter label [repeataudio] instead of by an input
            // index.
            tempCmd = tempCmd.replace(" -map [final] -map " + imageList.size() + ":a", " -map [final] -map [repeataudio] -shortest");

        } else if (audioMode == modeMute) {
            // Mute mode adds the whole song, without trimming or looping. Unlike the trim and
            // repeat branches, it appends no -shortest.
            tempCmd = tempCmd.replace(" -filter_complex", " -i " + mAudioPath + " -filter_complex");
            tempCmd = tempCmd.replace(" -map [final] -map " + imageList.size() + ":a", " -map [final] -map " + mAudioIdx + ":a");
        } else {
            // Normal mode returns early, so only it keeps the template's audio and its -c:a copy.
            // The other modes drop the copy flag below; repeat mode needs that, because a filtered
            // stream cannot be stream-copied.
            return tempCmd;
        }


        // -c:a copy should not be here
        tempCmd = tempCmd.replace(" -c:a copy", "");

        return tempCmd;
    }

    /**
     * Starts ChoosePhotoActivity for one slot. On return, onActivityResult ignores the Intent's
     * extras and rereads every slot's path from Preferences under request code 687.
     */
    private void openPhotoPicker(JoData joData, int pos) {

        Intent intent = new Intent(this, ChoosePhotoActivity.class);
        intent.putExtra("mJoDataList", joData);
        intent.putExtra("mPos", pos);

        overridePendingTransition(0, 0);
        startActivityForResult(intent, 687);

    }

    /**
     * Inserts the logo image as a new input just before -filter_complex; given one template input
     * per image and per static, its index is imageList.size() + staticList.size(). The logo is
     * scaled by Function.getScaleFilter for the effect width and overlaid 10 pixels from the
     * bottom-right corner. The result is labelled [final] again, so the existing "-map [final]"
     * and the matches in applyAudioFilter still work.
     */
    private String applyWatermark(String mCommand) {

        String tempCmd = mCommand;
        int logoIdx = imageList.size() + staticList.size();

        Function.logDebug("AddWaterMark", "*************************************");
        /*
         *  Next input will be the watermark image.
         * */

        tempCmd = tempCmd.replace(" -filter_complex", " -i " + Function.getLogoPath(false) + " -filter_complex");
        tempCmd = tempCmd.replace(" -map [final]", ";[" + logoIdx + "]" + Function.getScaleFilter(joData.getEffectWidth()) + "[watermark];[final][watermark]overlay=x=(main_w-overlay_w-10):y=(main_h-overlay_h-10)[final] -map [final]");


        return tempCmd;
    }

    /**
     * Runs a command asynchronously through the ffmpeg wrapper, which loadFfmpeg must have set up
     * first. The command is split on single spaces into arguments, so no path inside it may
     * contain a space.
     */
    private void runFfmpegCommand(final String mCommand) {

        Function.logDebug("RunCommand", mCommand);

        final String[] mSplit = mCommand.split(" ");

        // The progress views appear at once, before the wrapper reports onStart.
        txtProgress.setVisibility(View.VISIBLE);
        layoutProgress.setVisibility(View.VISIBLE);

        try {
            ffmpeg.execute(mSplit, new ExecuteBinaryResponseHandler() {

                @Override
                public void onStart() {
                    Function.logDebug("RunCommand", "onStart");
                    // isExporting blocks the export button, the song picker and the image picker,
                    // and it turns Back into the cancel dialog. It is cleared in the success and
                    // failure callbacks and by the cancel dialog.
                    isExporting = true;
                }


                @Override
                public void onSuccess(String s) {

                    Function.logDebug("RunCommand", "onSuccess : " + s);

                    // The working name and the final name in the save folder both derive from
                    // outputPath through Function helpers. The renamed file's path is what gets
                    // passed on.
                    File workFile = new File(Function.getSaveFolder(), Function.getFileName(outputPath, true));
                    File savedFile = new File(Function.getSaveFolder(), Function.getFolderNameFromPath(outputPath));

                    workFile.renameTo(savedFile);

                    String path = savedFile.getAbsolutePath();


                    isExporting = false;
                    txtProgress.setVisibility(View.GONE);
                    layoutProgress.setVisibility(View.GONE);


                    // A fresh JoData carries only the output path and the savedActivity flag to
                    // ShareActivity.
                    JoData data = new JoData();

                    data.setEffectOutput(path);
                    data.setSavedActivity(false);

                    Function.openActivity(VideoEditActivity.this, ShareActivity.class, Function.modeStart, data);

                }

                @Override
                public void onProgress(String s) {

                    // Function.parseProgressPercent turns the log line into a percent of the
                    // effect duration. A result of 0 is skipped, so the ring and the text keep the
                    // last value shown.
                    int percent = Function.parseProgressPercent(s, joData.getEffectDuration());

                    Function.logDebug("RunCommand", "***>> mPercent : " + percent + "\tonProgress : " + s);

                    if (percent != 0) {
                        txtProgress.setText(String.valueOf(percent));
                        mProgressView.setPercent(percent);
                    }

                }

                @Override
                public void onFinish() {
                    Function.logDebug("RunCommand", "onFinish");
                }

                @Override
                public void onFailure(String s) {

                    /*
                     *  Export is no longer running
                     * */
                    isExporting = false;
                    // Only the progress layout is hidden here, and the failure text is written
                    // into txtProgress.
                    layoutProgress.setVisibility(View.GONE);

                    Function.logDebug("RunCommand", "onFailure : " + s);

                    txtProgress.setText("onFailure(): " + s);

                }
            });
        } catch (FFmpegCommandAlreadyRunningException mE) {
            // When a command is already running, this one is only logged. The progress views shown
            // above stay visible, and isExporting is left as it was.
            Function.logDebug("FfmpegRun", "======> " + mE.getMessage());
        }

    }

    /**
     * Lets the user choose a section of a song at least as long as the effect, previewing it from
     * mPath. The range bar works in whole seconds from 0 to the song length. Nothing is committed
     * until Apply; the dialog cannot be dismissed any other way, and both buttons release the
     * preview player.
     */
    private void showTrimDialog(final String mPath) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_trim);

        Window window = dialog.getWindow();

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);

        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();

        wmlp.copyFrom(window.getAttributes());

        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(wmlp);

        dialog.show();

        TextView txtSongName = dialog.findViewById(R.id.txtSongName);
        final TextView txtStartTime = dialog.findViewById(R.id.txtEffectStartTime);
        final TextView txtEndTime = dialog.findViewById(R.id.txtEffectEndTime);

        TextView txtStartDuration = dialog.findViewById(R.id.txtStartDuration);
        TextView txtEndDuration = dialog.findViewById(R.id.txtEndDuration);

        TextView txtCancel = dialog.findViewById(R.id.txtCancel);
        TextView txtApply = dialog.findViewById(R.id.txtApply);
        final CrystalRangeSeekbar mySeekBar = dialog.findViewById(R.id.mSeekBar);


        txtSongName.setText(selectedSong.getSongTitle());

        // videoDuration is only logged.
        String videoDuration = Function.getVideoDuration(Function.getFilePathInFolder(joData.getEffectZip(), joData.getEffectOutput()));

        Function.logDebug("SelectedSong", "Duration : " + videoDuration + "\n" +
                "mPath : " + mPath);

        mediaPlayer = new MediaPlayer();

        try {
            mediaPlayer.setDataSource(mPath);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }

        txtStartDuration.setText(Function.formatDuration(0));
        txtEndDuration.setText(Function.formatDuration(selectedSong.getSongDuration()));

        txtStartTime.setText(Function.formatDuration(0));
        // The effect duration is in seconds, so it is scaled to milliseconds for formatting; song
        // durations already are milliseconds.
        txtEndTime.setText(Function.formatDuration(joData.getEffectDuration() * 1000));


        int max = selectedSong.getSongDuration() / 1000;
        int min = 0;

        mySeekBar.setMinValue(min);
        mySeekBar.setMaxValue(max);
        // The max start value makes the initial selection run from 0 to effectDuration seconds,
        // e.g. 0 to 30 for a 30-second effect.
        mySeekBar.setMaxStartValue(joData.getEffectDuration());

        // apply() makes the min, max and start values set above take effect.
        mySeekBar.apply();

        mySeekBar.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {
            @Override
            public void finalValue(Number number, Number number2) {
                Function.logDebug("FinalSeekBar", "" + Function.formatDuration(number.longValue() * 1000) + " == " + Function.formatDuration(number2.longValue() * 1000));

                // Each time a thumb is released, playback restarts from the range start, converted
                // to milliseconds.
                mediaPlayer.seekTo(number.intValue() * 1000);
                mediaPlayer.start();
            }
        });

        mySeekBar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                Function.logDebug("valueChanged", "" + Function.formatDuration(minValue.longValue() * 1000) + " == " + Function.formatDuration(maxValue.longValue() * 1000));


                txtStartTime.setText(Function.formatDuration(minValue.longValue() * 1000));
                txtEndTime.setText(Function.formatDuration(maxValue.longValue() * 1000));

            }
        });


        txtApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Apply sets trim mode and stores the start and the length of the range, converted
                // to milliseconds and formatted. In applyAudioFilter, trimTimes[0] follows -ss and
                // trimTimes[1] follows -t.
                audioMode = modeTrim;
                trimmedSongPath = mPath;
                appliedSong = selectedSong;

                // Example: a range of 10 to 40 seconds stores the start formatted from 10000 ms
                // and the length formatted from 30000 ms.
                trimTimes[0] = Function.formatDurationFull(mySeekBar.getSelectedMinValue().longValue() * 1000);
                trimTimes[1] = Function.formatDurationFull((mySeekBar.getSelectedMaxValue().longValue() - mySeekBar.getSelectedMinValue().longValue()) * 1000);

                txtSelectedSong.setText(selectedSong.getSongTitle());

                stopMediaPlayer();

                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            }
        });

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancel leaves the song, audioMode and trimTimes as they were before the dialog
                // opened.
                selectedSong = appliedSong;
                stopMediaPlayer();

                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            }
        });

    }

    /**
     * The toast appears only if the effect supplied no image array in onCreate.
     */
    private void exportVideo() {
        if (imageList != null) {
            buildAndRunCommand();
        } else {
            Toast.makeText(VideoEditActivity.this, "Something Went Wrong", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns the effect's command template into a runnable command. Every static and image name in
     * the template is replaced by a full path. Statics always come from the effect folder. An
     * image comes from the temp folder only when its slot has a stored pick and
     * Function.findTempFile finds the file, and from the effect folder otherwise. String.replace
     * swaps every occurrence, so each name may appear in the template only where it stands for
     * that file.
     */
    private void buildAndRunCommand() {
        // Every export gets a new output path.
        outputPath = Function.createOutputVideoPath();
        staticList = joData.getStaticArray();

        String mainCommand = joData.getEffectCommand();

        for (int idx = 0; idx < staticList.size(); idx++) {
            mainCommand = mainCommand.replace((staticList.get(idx).getStaticName()), Function.getEffectFolder(joData.getEffectZip()) + "/" + staticList.get(idx).getStaticName());
            Function.logDebug("StatisData", staticList.get(idx).getStaticName());
        }

        imageList = joData.getImageArray();

        for (int idx = 0; idx < imageList.size(); idx++) {

            String path = Preferences.getString(Preferences.TEMP_DATA, Preferences.KEY_SELECTED_IMAGE + idx);

            if (path == null || path.equalsIgnoreCase("NA") || Function.findTempFile(imageList.get(idx).getImgName()).equalsIgnoreCase("NA")) {
                mainCommand = mainCommand.replace((imageList.get(idx).getImgName()), Function.getEffectFolder(joData.getEffectZip()) + "/" + imageList.get(idx).getImgName());
            } else {
                mainCommand = mainCommand.replace((imageList.get(idx).getImgName()), Function.getTempFolder() + "/" + imageList.get(idx).getImgName());
            }

            Function.logDebug("ImageData", imageList.get(idx).getImgName());
        }

        // -y lets ffmpeg overwrite an existing output. -c:a copy is removed again in
        // applyAudioFilter unless audioMode is modeNormal.
        String cmd = mainCommand + " -y -threads 8 -c:a copy " + outputPath;
        Function.logDebug("MyCommand", "BEfore Watermaek : >> " + cmd);

        // The watermark is inserted before the audio, so the logo takes the first added input
        // index and the song the next one. That is the order in which both methods compute their
        // indexes.
        if (withWatermark) {
            cmd = applyWatermark(cmd);
        }

        cmd = applyAudioFilter(cmd);

        Function.logDebug("MyCommand", "**********\n" +
                "Final : >> " + cmd + "\n" +
                "*******************");

        runFfmpegCommand(cmd);
    }

    /**
     * The chosen song comes back through the static selectedSong plus the result Intent under
     * request code 852.
     */
    private void openSongPicker() {
        Intent intent = new Intent(this, SongActivity.class);
        overridePendingTransition(0, 0);

        startActivityForResult(intent, 852);
    }

    /**
     * Nulling mVideoView makes the null checks in onPause and onStop skip it afterwards.
     */
    private void releasePlayer() {

        Function.logDebug("ExoMediaPlayer", "Release Player");

        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mVideoView.release();
            mVideoView = null;
        }

    }

    /**
     * Prepares the ffmpeg binary asynchronously. The outcome is only logged, and the export path
     * does not check it.
     */
    private void loadFfmpeg() {

        ffmpeg = FFmpeg.getInstance(this);

        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onStart() {
                    Function.logDebug("FfMpegLoad", "onStart()");
                }

                @Override
                public void onSuccess() {
                    Function.logDebug("FfMpegLoad", "onSuccess()");
                }

                @Override
                public void onFailure() {
                    Function.logDebug("FfMpegLoad", "onFailure()");
                }

                @Override
                public void onFinish() {
                    Function.logDebug("FfMpegLoad", "onFinish()");
                }
            });
        } catch (FFmpegNotSupportedException mE) {
            Function.logDebug("FfMpegLoad", "==> " + mE.getMessage());
        }
    }

    /**
     * Confirms stopping a running export. It is shown for Back, for the song picker and for any
     * thumbnail tap while isExporting is true.
     */
    private void showCancelDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_cancel);

        Window window = dialog.getWindow();

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);

        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();

        wmlp.copyFrom(window.getAttributes());

        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(wmlp);

        dialog.show();

        AppCompatButton btnYes = dialog.findViewById(R.id.btnYes);
        AppCompatButton btnNo = dialog.findViewById(R.id.btnNo);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Cancel here...

                ffmpeg.killRunningProcesses();
                // The progress state is reset here by hand, so the next export starts its display
                // from 0.
                isExporting = false;
                txtProgress.setVisibility(View.GONE);
                layoutProgress.setVisibility(View.GONE);
                txtProgress.setText(String.valueOf(0));
                mProgressView.setPercent(0);

                if (dialog.isShowing()) {
                    dialog.cancel();
                }

            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (dialog.isShowing()) {
                    dialog.cancel();
                }

            }
        });
    }

    /**
     * Shown when the song is shorter than the effect, after onActivityResult has already set
     * trimmedSongPath. It cannot be dismissed, so the user must pick one of the two modes to close
     * it.
     */
    private void showMusicDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_music);

        Window window = dialog.getWindow();

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);

        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();

        wmlp.copyFrom(window.getAttributes());

        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(wmlp);

        dialog.show();

        AppCompatButton btnMute = dialog.findViewById(R.id.btnMute);
        AppCompatButton btnRepeat = dialog.findViewById(R.id.btnRepeat);

        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mute only relabels the song and sets modeMute; applyAudioFilter still adds the
                // song as an input in that mode.
                txtSelectedSong.setText(selectedSong.getSongTitle() + "(Muted)");
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
                audioMode = modeMute;
            }
        });

        btnRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }

                txtSelectedSong.setText(selectedSong.getSongTitle() + "(Repeat)");
                audioMode = modeRepeat;
            }
        });
    }

    /**
     * Offers an ad-backed export without the watermark, or a plain export with it. Unlike the
     * other dialogs it can be dismissed, and dismissing it starts nothing.
     */
    private void showRewardDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_reward);

        Window window = dialog.getWindow();

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();

        wmlp.copyFrom(window.getAttributes());

        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(wmlp);

        dialog.show();

        AppCompatButton btnReward = dialog.findViewById(R.id.btnWatch);
        AppCompatButton btnNormal = dialog.findViewById(R.id.btnExport);

        btnReward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }

                showRewardAd();
            }
        });

        btnNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }

                // Set explicitly, because an earlier ad-driven export may have left it false.
                withWatermark = true;
                exportVideo();
            }
        });

    }

    /**
     * Nulls the field after release, so a second call does nothing, for example onDestroy after
     * the trim dialog's Apply.
     */
    private void stopMediaPlayer() {

        if (mediaPlayer != null) {
            /*
             *  Stop the song preview
             * */

            Function.logDebug("MediaPlayer", "StopPlayer..");
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void loadRewardAd() {

        rewardVideoAd.loadAd(getString(R.string.ad_reward), new AdRequest.Builder().build());

    }

    /**
     * Falls back to the interstitial when no rewarded ad is ready. showInterstitialAd in turn
     * exports without the watermark when no interstitial is ready either.
     */
    private void showRewardAd() {
        if (rewardVideoAd.isLoaded()) {
            rewardVideoAd.show();
        } else {
            showInterstitialAd();
        }
    }

    /**
     * Called only when the rewarded ad fails to load. Closing a shown interstitial is treated like
     * earning the reward: the rewarded ad is reloaded and the export runs without the watermark.
     */
    private void loadInterstitialAd() {

        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();

                loadRewardAd();
                withWatermark = false;
                exportVideo();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // Codes 0 to 3 are named after the ad request error constants. Any other code is
                // logged as a bare number.
                String error = "";
                if (i == 2) {
                    error = "ADMOB_INTER_ERROR_CODE_NETWORK_ERROR";
                } else if (i == 1) {
                    error = "ADMOB_ERROR_CODE_INVALID_REQUEST";
                } else if (i == 0) {
                    error = "ADMOB_INTER_ERROR_CODE_INTERNAL_ERROR";
                } else if (i == 3) {
                    error = "ADMOB_INTER_ERROR_CODE_NO_FILL";
                } else {
                    Function.logDebug("RewardVideo_Inter", "ADMOB_onAdFailedToLoad:" + i);
                    return;
                }

                Function.logDebug("RewardVideo_Inter", error);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                Function.logDebug("RewardVideo_Inter", "onAdLoaded");

            }
        });
    }

    /**
     * With no interstitial loaded, the export runs at once without the watermark, so a missing ad
     * does not hold up the export.
     */
    private void showInterstitialAd() {

        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
            Function.logDebug("RewardVideo_Inter", "Display");
        } else {
            withWatermark = false;
            exportVideo();
        }

    }

    @Override
    public void onRewardedVideoAdLoaded() {

        Function.logDebug("RewardVideo", "onRewardedVideoAdLoaded()");

    }

    /**
     * Each failure, whatever its code, starts loading the interstitial that showInterstitialAd
     * uses as the fallback.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        String error = "";
        if (i == 2) {
            error = "REWARD_ERROR_CODE_NETWORK_ERROR";
        } else if (i == 1) {
            error = "REWARD_ERROR_CODE_INVALID_REQUEST";
        } else if (i == 0) {
            error = "REWARD_ERROR_CODE_INTERNAL_ERROR";
        } else if (i == 3) {
            error = "REWARD_ERROR_CODE_NO_FILL";
        } else {
            Function.logDebug("RewardVideo", "onAdFailedToLoad:" + i);
            loadInterstitialAd();
            return;
        }
        Function.logDebug("RewardVideo", error);
        loadInterstitialAd();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        Function.logDebug("RewardVideo", "onRewarded()");
        // Read and reset in onRewardedVideoAdClosed, where it decides whether that export drops the watermark.
        rewardGranted = true;
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Function.logDebug("RewardVideo", "onRewardedVideoAdLeftApplication()");
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Function.logDebug("RewardVideo", "onRewardedVideoAdOpened()");
    }

    @Override
    public void onRewardedVideoStarted() {
        Function.logDebug("RewardVideo", "onRewardedVideoStarted()");
    }

    /**
     * Every close of the rewarded ad starts an export. The watermark is dropped only if onRewarded
     * fired first, and rewardGranted is reset so the next ad has to grant the reward again.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        Function.logDebug("RewardVideo", "onRewardedVideoAdClosed()");

        if (rewardGranted) {
            withWatermark = false;
            rewardGranted = false;

        } else {
            withWatermark = true;
        }

        exportVideo();
        // The ad just shown is used up, so another one is requested for a later export.
        loadRewardAd();
    }

    @Override
    public void onRewardedVideoCompleted() {
        Function.logDebug("RewardVideo", "onRewardedVideoCompleted()");
    }


    /**
     * Handles both picker results, told apart by the request codes 687 (photo) and 852 (song) used
     * in openPhotoPicker and openSongPicker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 687 && resultCode == RESULT_OK && data != null) {

            int i = 0;

            // Refreshes every slot from Preferences, not just selectedImageIndex. i follows the
            // order in which onCreate filled imageViews, which is slot order.
            for (ImageView view : imageViews) {

                String path = Preferences.getString(Preferences.TEMP_DATA, Preferences.KEY_SELECTED_IMAGE + i);

                if (path == null || path.equalsIgnoreCase("NA")) {
                    // A slot with no pick shows the add icon again over its thumbnail.
                    view.setImageResource(R.drawable.ic_add);
                } else {

                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

                    // The whole file is decoded into an ARGB_8888 bitmap and set on the overlay
                    // view, covering the effect's own thumbnail beneath it.
                    Bitmap bitmap = BitmapFactory.decodeFile(path, bmOptions);

                    view.setImageBitmap(bitmap);
                }

                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                i++;
            }

        } else if (requestCode == 852 && resultCode == RESULT_OK && data != null) {

            // Title and duration come from the static selectedSong. The returned JoData supplies
            // only the song file path, which becomes trimmedSongPath once a mode is chosen.
            if (VideoEditActivity.selectedSong != null) {

                // This local joData shadows the field, which is reached below as this.joData.
                JoData joData = (JoData) data.getSerializableExtra("mJoData");


                // Effect seconds times 1000 are compared against song milliseconds. Example: a
                // 30-second effect with a 20000 ms song opens the mute/repeat dialog, while a
                // 45000 ms song opens the trim dialog.
                if (this.joData.getEffectDuration() * 1000 > VideoEditActivity.selectedSong.getSongDuration()) {
                    // The mute/repeat dialog cannot be dismissed, so the song is in use at once.
                    // The trim dialog takes it only on Apply.
                    trimmedSongPath = joData.getEffectOutput();
                    appliedSong = selectedSong;
                    showMusicDialog();
                } else {
                    showTrimDialog(joData.getEffectOutput());
                }

                Function.logDebug("SelectedSong", "" +
                        "Name : " + selectedSong.getSongTitle() + "\t" + selectedSong.getSongData() + "\t" + joData.getEffectOutput() + "\n" +
                        "Duration : " + VideoEditActivity.selectedSong.getSongDuration() + "\t" +
                        "Effect : " + this.joData.getEffectDuration() * 1000
                );
            }

        } else {
            Function.logDebug("onActivityResult", "Canceled.....**\tRequest : " + requestCode + "\tResult : " + resultCode);
        }


        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * While an export runs, Back offers to cancel it instead of leaving.
     */
    @Override
    public void onBackPressed() {

        if (isExporting) {
            showCancelDialog();
        } else {
            super.onBackPressed();
            finish();
        }

    }

    /**
     * Order matters here. Views are bound before any are used, the reward listener is set before
     * the first load, and joData is replaced by loadEffectData before its output path and image
     * array are read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_edit);
        ButterKnife.bind(this);
        Function.loadBannerAd(mAdView);

        rewardVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardVideoAd.setRewardedVideoAdListener(this);
        loadRewardAd();

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ad_interstitial));

        txtSelectedSong.setSelected(true);

        Function.logDebug("VideoView", "Width: " + mVideoView.getWidth() + "\tHeight : " + mVideoView.getHeight());
        /*
         *  Load the ffmpeg
         * */

        loadFfmpeg();

        /*
         *  Get JoData from the intent
         * */

        joData = (JoData) getIntent().getSerializableExtra("mJoData");
        joData = Function.loadEffectData(joData.getEffectZip(), joData);

        /*
         *  First load the video in videoview
         * */

        videoPath = Function.fileExistsInFolder(joData.getEffectZip(), joData.getEffectOutput()) ? Function.getFilePathInFolder(joData.getEffectZip(), joData.getEffectOutput()) : joData.getEffectOutput();
        mVideoView.initPlayer();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT  );
        mVideoView.setVideoURI(Uri.parse(videoPath));
        mVideoView.setOnPreparedListener(new PreparedListener() {
            @Override
            public void onPrepared() {
                mVideoView.start();
            }
        });

        // The preview loops by restarting each time it completes.
        mVideoView.setOnCompletionListener(new CompletionListener() {
            @Override
            public void onCompletion() {
                mVideoView.restart();
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isExporting) {
                    Animation shake = AnimationUtils.loadAnimation(VideoEditActivity.this, R.anim.shake);
                    layoutProgress.startAnimation(shake);
                    Toast.makeText(VideoEditActivity.this, getString(R.string.export_msg), Toast.LENGTH_SHORT).show();
                } else {
                    showRewardDialog();
                }
            }
        });

        pickSongLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isExporting) {
                    showCancelDialog();
                } else {
                    openSongPicker();
                }
            }
        });


        int imgSize = (int) getResources().getDimension(R.dimen._60sdp);

        Function.logDebug("SSDP", "Width:" + imgSize);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imgSize, imgSize);
        layoutParams.setMargins((int) getResources().getDimension(R.dimen._3sdp), 0, (int) getResources().getDimension(R.dimen._3sdp), 0);


        // Builds one tile per image slot: a CardView holding a FrameLayout, with the thumbnail at
        // the bottom and an ic_add overlay on top. The overlay has no listener, so taps fall
        // through to the thumbnail, whose id is its slot index.
        imageList = joData.getImageArray();

        Preferences.putInt(Preferences.TEMP_DATA, Preferences.KEY_IMAGE_COUNT, imageList.size());

        for (int i = 0; i < imageList.size(); i++) {

            CardView cardView = new CardView(this);
            cardView.setLayoutParams(layoutParams);
            cardView.setRadius(Function.dpToPx(5));
            cardView.setElevation(Function.dpToPx(2));
            cardView.setPreventCornerOverlap(false);

            layoutImage.addView(cardView);

            FrameLayout frameLayout = new FrameLayout(this);
            FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            frameLayout.setLayoutParams(frameParams);

            cardView.addView(frameLayout);

            final ImageView imageView = new ImageView(this);
            imageView.setId(i);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            imageView.setImageResource(R.drawable.piclist_icon_default);

            String imgPath = Function.findFileInFolder(joData.getEffectZip(), imageList.get(i).getImgName());

            Function.logDebug("LoadStaticImage", "VideoEdit_ImgPath :" + imgPath);


            // A result of "NA" means no default image was found, so the placeholder stays.
            if (imgPath.equalsIgnoreCase("NA")) {
                imageView.setImageResource(R.drawable.piclist_icon_default);
            } else {
                // Memory and disk caches are skipped, so the file is read fresh each time.
                Glide.with(VideoEditActivity.this).load(imgPath).apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)).into(imageView);
            }

            frameLayout.addView(imageView);

            // The default path, "NA" included, is stored for each slot under KEY_DEFAULT_IMAGE
            // plus the slot index.
            Preferences.putString(Preferences.TEMP_DATA, Preferences.KEY_DEFAULT_IMAGE + i, imgPath);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (isExporting) {
                        showCancelDialog();
                    } else {
                        // The id set above is the slot index passed to the photo picker.
                        selectedImageIndex = imageView.getId();
                        openPhotoPicker(joData, selectedImageIndex);
                    }
                }
            });

            ImageView addIcon = new ImageView(VideoEditActivity.this);
            addIcon.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            addIcon.setImageResource(R.drawable.ic_add);
            frameLayout.addView(addIcon);

            imageViews.add(addIcon);

        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Function.logDebug("ExoMediaPlayer", "onDestroy");

        releasePlayer();
        stopMediaPlayer();
        rewardVideoAd.destroy(this);
    }

    @Override
    protected void onPause() {

        Function.logDebug("ExoMediaPlayer", "onPause");
        super.onPause();

        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
        }

        // The trim dialog may still be open, so its preview is paused here and released at
        // destroy.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        Function.logDebug("ExoMediaPlayer", "onResume\t");
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
        }

        Function.logDebug("ExoMediaPlayer", "onStop\t");
    }

}

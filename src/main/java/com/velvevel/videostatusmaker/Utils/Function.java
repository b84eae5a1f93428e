/*
 * Gathers static helpers that reach a context through Application.getInstance, so they need the
 * Application's onCreate to have run. All paths sit under the app's external files folder. Effect
 * archives unpack into Effects plus the archive name, and loadEffectData reads that folder's
 * data.json into a JoData. Photos are scaled into Temp, and exports get a dot-prefixed working
 * name in Saved that is dropped for the final name. Other helpers format times for ffmpeg, parse
 * its progress lines and post effect counts through the shared Volley queue with the native
 * library's URL and arguments.
 */
package com.velvevel.videostatusmaker.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.velvevel.videostatusmaker.Application;
import com.velvevel.videostatusmaker.Data.ImageData;
import com.velvevel.videostatusmaker.Data.JoData;
import com.velvevel.videostatusmaker.Data.StaticData;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * App-wide helpers: logging, dialogs, app folders and paths, effect data, ffmpeg text, ads and
 * screen changes.
 */
public class Function {

    /**
     * Modes of openActivity.
     */
    public static final int ACTION_PREVIEW = 1;
    public static final int ACTION_RELOAD = 2;
    public static final int openFlag = 3;
    public static final int modeStart = 4;
    public static final int modeResult = 5;

    public static final String AD_TAG = "AdTimer";

    /**
     * Google's test banner unit.
     */
    private static final String BANNER_AD_UNIT = "ca-app-pub-3940256099942544/6300978111";

    /**
     * Captures hours, two-digit minutes and seconds with an optional fraction; for example
     * "time=00:01:05.50" gives 00, 01 and 05.50.
     */
    private static final Pattern FFMPEG_TIME = Pattern.compile("time=(\\d+):(\\d{2}):(\\d{2}(?:\\.\\d+)?)");

    // ---- Logging ----

    public static void logDebug(String tag, String msg) {
        // String.valueOf makes a null message print as "null".
        Log.d(tag, String.valueOf(msg));
    }

    // ---- Dialogs ----

    /**
     * Shows and returns a dialog holding only a spinning ProgressBar.
     */
    public static Dialog showProgressDialog(Context context) {
        Dialog dialog = new Dialog(context);
        // The title feature must be removed before setContentView, and the transparent window
        // background leaves only the spinner visible.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back cannot dismiss it, so the caller has to pass it to dismissDialog.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static void dismissDialog(Dialog dialog) {
        // A null dialog or one that is already hidden is ignored, so a second call does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    // ---- Folders and paths ----

    private static File root() {
        return Application.getInstance().getExternalFilesDir(null);
    }

    /**
     * Creates the folder when missing and returns its path.
     */
    private static String folder(File dir) {
        // mkdirs also creates missing parents, and its result is ignored: an existing folder is
        // fine, and a failure shows only when files are later written into it.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Creates the app folders.
     */
    public static void initialize(Context context) {
        // Each getter creates its folder as a side effect; the logo call passes true so only the
        // folder is made, not the file path.
        getEffectPath();
        getTempFolder();
        getSaveFolder();
        getLogoPath(true);
    }

    /**
     * The folder that effect archives download into and unpack in.
     */
    public static String getEffectPath() {
        return folder(new File(root(), "Effects"));
    }

    /**
     * The unpacked effect: the effect path plus the archive's name without extension.
     */
    public static String getEffectFolder(String zipUrl) {
        // For example ".../zips/love.zip" gives Effects/love, created when missing, so every
        // caller of this method also creates the folder.
        return folder(new File(getEffectPath(), getFileName(zipUrl, false)));
    }

    public static String getTempFolder() {
        return folder(new File(root(), "Temp"));
    }

    public static String getSaveFolder() {
        return folder(new File(root(), "Saved"));
    }

    /**
     * The logo folder, or the logo file in it.
     */
    public static String getLogoPath(boolean isFolder) {
        String dir = folder(new File(root(), "Logo"));
        // The file path is returned whether or not the logo exists yet.
        return isFolder ? dir : dir + File.separator + "logo.png";
    }

    /**
     * The last path segment, with or without its extension.
     */
    public static String getFileName(String url, boolean withExtension) {
        // lastIndexOf gives -1 when there is no slash, so the whole string is kept;
        // "a/b/c.tar.zip" gives "c.tar.zip", or "c.tar" without the extension, because only the
        // last dot is cut.
        String name = url.substring(url.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // A name without a dot is returned whole either way, and a name such as ".mp4" becomes
        // empty when the extension is removed.
        return withExtension || dot < 0 ? name : name.substring(0, dot);
    }

    /**
     * The final name of an export: its working name without the leading dot.
     */
    public static String getFolderNameFromPath(String path) {
        String name = getFileName(path, true);
        // For example ".VideoStatus_x.mp4" gives "VideoStatus_x.mp4"; a name without the leading
        // dot is returned unchanged.
        return name.startsWith(".") ? name.substring(1) : name;
    }

    /**
     * A hidden working name in the save folder for a new export.
     */
    public static String createOutputVideoPath() {
        // Locale.US keeps the digits ASCII whatever the device locale.
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // The leading dot makes isVideoFile reject the working file.
        return getSaveFolder() + File.separator + ".VideoStatus_" + stamp + ".mp4";
    }

    public static boolean isVideoFile(String name) {
        // Dot-prefixed working files are excluded. The match runs on a lower-cased copy, so
        // "CLIP.MP4" counts, and matches requires the whole name to fit the pattern.
        return !name.startsWith(".") && name.toLowerCase(Locale.US).matches(".*\\.(mp4|3gp|mkv|webm|mov)");
    }

    private static String pathOrNA(File file) {
        // A missing file gives "NA", not null, so callers compare against that text.
        return file.exists() ? file.getAbsolutePath() : "NA";
    }

    /**
     * The file's path in the effect folder, or "NA" when it is missing.
     */
    public static String findFileInFolder(String zipUrl, String name) {
        return pathOrNA(new File(getEffectFolder(zipUrl), name));
    }

    /**
     * The file's path in the temp folder, or "NA" when it is missing.
     */
    public static String findTempFile(String name) {
        return pathOrNA(new File(getTempFolder(), name));
    }

    public static boolean isEffectDownloaded(String zipUrl) {
        // Only the presence of data.json is checked, not the effect's other files; the
        // getEffectFolder call creates the folder even for this check.
        return new File(getEffectFolder(zipUrl), "data.json").exists();
    }

    /**
     * Whether the effect folder holds the file named by the output URL.
     */
    public static boolean fileExistsInFolder(String zipUrl, String outputUrl) {
        return new File(getFilePathInFolder(zipUrl, outputUrl)).exists();
    }

    /**
     * The path in the effect folder of the file named by the output URL.
     */
    public static String getFilePathInFolder(String zipUrl, String outputUrl) {
        // Only the output URL's last segment is used, extension kept; for example ".../v/out.mp4"
        // gives out.mp4 inside the effect folder.
        return new File(getEffectFolder(zipUrl), getFileName(outputUrl, true)).getAbsolutePath();
    }

    /**
     * Reads the effect folder's data.json (command, images, statics) into the JoData.
     */
    public static JoData loadEffectData(String zipUrl, JoData joData) {
        try {
            File file = new File(getEffectFolder(zipUrl), "data.json");
            // Expects the keys "images" (each with name, width and height), "statics" (each with
            // name) and "command"; the getX calls throw on a missing key or a wrong type.
            JSONObject data = new JSONObject(FileUtils.readFileToString(file, StandardCharsets.UTF_8));

            ArrayList<ImageData> images = new ArrayList<>();
            JSONArray imageArray = data.getJSONArray("images");
            for (int i = 0; i < imageArray.length(); i++) {
                JSONObject item = imageArray.getJSONObject(i);
                ImageData image = new ImageData();
                image.setImgName(item.getString("name"));
                image.setImgWidth(item.getInt("width"));
                image.setImgHeight(item.getInt("height"));
                images.add(image);
            }

            ArrayList<StaticData> statics = new ArrayList<>();
            JSONArray staticArray = data.getJSONArray("statics");
            for (int i = 0; i < staticArray.length(); i++) {
                StaticData item = new StaticData();
                item.setStaticName(staticArray.getJSONObject(i).getString("name"));
                statics.add(item);
            }

            // The three setters run only after all parsing has succeeded, so a missing file or key
            // leaves the JoData unchanged rather than half filled, and the error is only logged.
            joData.setEffectCommand(data.getString("command"));
            joData.setImageArray(images);
            joData.setStaticArray(statics);
        } catch (IOException | JSONException e) {
            logDebug("EffectData", "Load Error : " + e.getMessage());
        }
        return joData;
    }

    /**
     * Copies the file into the temp folder under its name with spaces made "_" (the ffmpeg command
     * is split on spaces) and returns the copy's path; on failure the original path.
     */
    public static String copyToTemp(String songPath) {
        File source = new File(songPath);
        // For example "My Song.mp3" is copied as My_Song.mp3 in the temp folder, overwriting any
        // file already there under that name.
        File target = new File(getTempFolder(), source.getName().replace(" ", "_"));
        try {
            FileUtils.copyFile(source, target);
            return target.getAbsolutePath();
        } catch (IOException e) {
            logDebug("CopyToTemp", "Copy Error : " + e.getMessage() + "\t" + songPath);
            // On failure the caller still gets a source path, the original one.
            return songPath;
        }
    }

    // ---- Bitmaps ----

    /**
     * Scales the bitmap to the image's size and writes it into the temp folder (JPEG for
     * .jpg/.jpeg, else PNG); returns its path, or null on failure.
     */
    public static String saveBitmap(String imgName, Bitmap bitmap, ImageData imageData) {
        File file = new File(getTempFolder(), imgName);
        String name = imgName.toLowerCase(Locale.US);
        // The format follows the name's extension, so "photo.JPG" is written as JPEG and "a.webp"
        // as PNG.
        Bitmap.CompressFormat format = name.endsWith(".jpg") || name.endsWith(".jpeg")
                ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        try (OutputStream out = new FileOutputStream(file)) {
            // Scales to the exact width and height from data.json, ignoring the aspect ratio; the
            // filter flag smooths the result.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, imageData.getImgWidth(), imageData.getImgHeight(), true);
            // Quality 100 is the highest JPEG quality; PNG ignores the value.
            scaled.compress(format, 100, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            logDebug("SaveBitmap", "Save Error : " + e.getMessage() + "\t" + file.getAbsolutePath());
            return null;
        }
    }

    /**
     * Draws the view into a new bitmap of its size.
     */
    public static Bitmap getBitmapFromView(View view) {
        // ARGB_8888 keeps transparency. The view must already be laid out with a nonzero size,
        // because its current width and height are used and createBitmap rejects zero.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    // ---- Time and ffmpeg text ----

    /**
     * "mm:ss", or "h:mm:ss" from one hour.
     */
    public static String formatDuration(long ms) {
        // Integer division drops the milliseconds: 3725400 ms is 3725 s, that is 1 h 2 min 5 s,
        // giving "1:02:05", while 65000 ms gives "01:05".
        long seconds = ms / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds % 3600 / 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * "HH:mm:ss", as ffmpeg takes after -ss and -t.
     */
    public static String formatDurationFull(long ms) {
        long seconds = ms / 1000;
        // Hours are not wrapped at 24, so 90061000 ms gives "25:01:01".
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /**
     * The whole percent of the duration reached by the line's "time=HH:MM:SS.xx" (at most 100),
     * or 0 when the line has no time.
     */
    public static int parseProgressPercent(String ffmpegLine, int durationSeconds) {
        Matcher matcher = FFMPEG_TIME.matcher(ffmpegLine);
        if (!matcher.find()) {
            return 0;
        }
        // For example "time=00:01:05.50" is 65.5 s; with a duration of 131 s that is 50.0, which
        // becomes 50.
        double seconds = Integer.parseInt(matcher.group(1)) * 3600 + Integer.parseInt(matcher.group(2)) * 60
                + Double.parseDouble(matcher.group(3));
        // Math.min caps the result at 100 when the reported time runs past the duration, and the
        // int cast truncates rather than rounds.
        return (int) Math.min(100, seconds * 100 / durationSeconds);
    }

    /**
     * The watermark's scale filter: a quarter of the video width.
     */
    public static String getScaleFilter(int videoWidth) {
        // Integer division, so a width of 1080 gives "scale=270:-1"; -1 tells ffmpeg to keep the
        // watermark's aspect ratio.
        return "scale=" + videoWidth / 4 + ":-1";
    }

    /**
     * The video's duration in ms as text, "0" when it cannot be read.
     */
    public static String getVideoDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // extractMetadata returns null when the key is absent; that case and a failing
            // setDataSource both end as "0".
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            return duration != null ? duration : "0";
        } catch (Exception e) {
            logDebug("VideoDuration", "Error : " + e.getMessage() + "\t" + path);
            return "0";
        }
    }

    // ---- Device and app ----

    public static float dpToPx(float dp) {
        // Resources.getSystem uses the device display rather than a Context; for example 24 dp is
        // 72 px at density 3.0.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static float pxToDp(float px) {
        return px / Resources.getSystem().getDisplayMetrics().density;
    }

    public static String getDeviceInfo() {
        return "Android " + Build.VERSION.RELEASE + " API " + Build.VERSION.SDK_INT;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The package the store links name: the stored one, else the app's own.
     */
    public static String getAppPackageName() {
        String stored = Preferences.getString(Preferences.PREFERENCE_FILE, Preferences.KEY_PACKAGE);
        // Null from Preferences means no package was stored, so the app's own package is used.
        return stored != null ? stored : Application.getInstance().getPackageName();
    }

    // ---- Server text ----

    /**
     * Base64 text to the UTF-8 text it encodes.
     */
    public static String decode(String encoded) {
        // Base64.DEFAULT accepts line breaks in the input; invalid input makes Base64.decode throw
        // IllegalArgumentException, which is not caught here.
        return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /**
     * JSON object text to a map of its values as text.
     */
    public static Map<String, String> parseParamMap(String json) {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // getString returns values that are not strings as their text, so 5 becomes "5".
                map.put(key, object.getString(key));
            }
        } catch (JSONException e) {
            // After a parse error the map keeps the entries read so far, so bad input gives an
            // empty or partial map, never null.
            logDebug("ParamMap", "Parse Error : " + e.getMessage());
        }
        return map;
    }

    /**
     * Posts a "view" or "used" count of the effect to the server.
     */
    public static void updateEffectCount(Context context, final String effectId, final String type) {
        // The native library supplies the endpoint, which also serves as the log tag for both
        // outcomes.
        final String url = GetCountUrl();
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                logDebug(url, "_Response" + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logDebug(url, "Error : " + error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the form body, so the arguments are
                // produced at that point from the captured id and type.
                return parseParamMap(GetCountArguments(effectId, type));
            }
        };
        // Every count post shares the "count_req" tag, so cancelPendingRequests("count_req") drops
        // them all together.
        Application.getInstance().addToRequestQueue(request, "count_req");
    }

    // ---- Ads ----

    /**
     * Puts a banner into the layout; the layout is hidden when no ad loads.
     */
    public static void loadBannerAd(final RelativeLayout layout) {
        AdView adView = new AdView(layout.getContext());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(BANNER_AD_UNIT);
        // The listener is set before loadAd so a failure is not missed; hiding the layout gives up
        // its space.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                logDebug(AD_TAG, "Banner onAdFailedToLoad : " + errorCode);
                layout.setVisibility(View.GONE);
            }
        });
        // The view is added before loading, so the ad appears once it arrives.
        layout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    // ---- Screens ----

    /**
     * openFlag, modeStart, ACTION_PREVIEW start cls with the JoData as "mJoData"; modeResult
     * returns it to the caller as RESULT_OK and finishes; ACTION_RELOAD opens nothing.
     */
    public static void openActivity(Activity activity, Class<?> cls, int mode, JoData joData) {
        // modeResult only works when the caller was started for a result, and cls is ignored in
        // this mode.
        if (mode == modeResult) {
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("mJoData", joData));
            activity.finish();
        } else if (mode != ACTION_RELOAD) {
            // Every mode except modeResult and ACTION_RELOAD, unlisted numbers included, falls
            // through to starting cls.
            activity.startActivity(new Intent(activity, cls).putExtra("mJoData", joData));
        }
    }

    // Count endpoint and arguments are provided by the native library
    private static native String GetCountUrl();

    private static native String GetCountArguments(String id, String type);
}

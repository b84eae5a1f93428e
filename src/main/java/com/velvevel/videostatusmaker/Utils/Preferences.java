/*
 * Wraps the app's private SharedPreferences files by name, looking each file up through the
 * Application instance, so the Application must already exist. Writes use apply, which updates
 * memory at once and saves to disk in the background, so a read straight after a put sees the new
 * value. Each getter has a fixed default: null, -1 or false.
 */
package com.velvevel.videostatusmaker.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.velvevel.videostatusmaker.Application;

/**
 * Static helpers over the app's SharedPreferences files.
 */
public class Preferences {

    /**
     * The photos of the effect being edited: defaults, picks and their count.
     */
    public static final String TEMP_DATA = "temp_data";
    public static final String KEY_DEFAULT_IMAGE = "default_image_";
    public static final String KEY_SELECTED_IMAGE = "selected_image_";
    public static final String KEY_IMAGE_COUNT = "image_count";

    /**
     * The start answer's settings and the FCM token.
     */
    public static final String PREFERENCE_FILE = "app_prefs";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_PACKAGE = "package";
    public static final String KEY_VERSION_CODE = "version_code";
    public static final String KEY_VERSION_TITLE = "version_title";
    public static final String KEY_VERSION_DESC = "version_desc";
    public static final String KEY_FCM_TOKEN = "fcm_token";

    public static final String KEY_UUID = "uuid";
    public static final String DEFAULT_VALUE = "default";
    public static final String RATE_PREF = "rate_prefs";
    public static final String IS_RATED = "is_rated";
    public static final String NOTIFICATION_PREFS = "notification_prefs";
    public static final String NOTIFICATION_COUNT = "notification_count";

    private static SharedPreferences prefs(String file) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return Application.getInstance().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /**
     * The stored text, or null when absent.
     */
    public static String getString(String file, String key) {
        return prefs(file).getString(key, null);
    }

    public static void putString(String file, String key, String value) {
        prefs(file).edit().putString(key, value).apply();
    }

    /**
     * The stored number, or -1 when absent.
     */
    public static int getInt(String file, String key) {
        // A stored -1 cannot be told apart from an absent key.
        return prefs(file).getInt(key, -1);
    }

    public static void putInt(String file, String key, int value) {
        prefs(file).edit().putInt(key, value).apply();
    }

    /**
     * The stored flag, or false when absent.
     */
    public static boolean getBoolean(String file, String key) {
        return prefs(file).getBoolean(key, false);
    }

    public static void setBoolean(String file, String key, boolean value) {
        prefs(file).edit().putBoolean(key, value).apply();
    }

    public static void clear(String file) {
        // Removes every key of the file, so clear(TEMP_DATA) drops the defaults, the picks and the
        // count together.
        prefs(file).edit().clear().apply();
    }

    /**
     * The effect archives' password: the token of the start answer.
     */
    public static String getZipPassword() {
        // Null until the token has been stored.
        return getString(PREFERENCE_FILE, KEY_TOKEN);
    }
}

/*
 * Wraps a preferences file whose name the caller chooses, storing and reading plain strings by
 * key. The public constants are key and file names shared with callers. A single editor is created
 * at construction and reused for every write.
 */
package com.zalderex.track.sharedPrefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class MainPrefs {

    public static final String KEY_IMEI = "imei";
    public static final String NOTIFICATION_PREFS = "notification_pref";
    public static final String FN_SETTINGS = "fn_settings";
    public static final String MAIN_PREFS = "main_pref";
    public static final String IS_LOGGED_IN = "is_logged_in";
    public static final String IS_FIRST_TIME = "IS_FIRST_TIME";
    public static final String FN_OBJECTS = "fn_objects";
    public static final String LAST_NOTIFICATION_PREF = "last_notification_pref";
    public static final String APP_FIRST_TIME = "app_first_time";

    private SharedPreferences sharedPreferences = null;
    private final SharedPreferences.Editor editor;

    /**
     * The editor is created once and kept, and each setData or clearAll call applies it.
     */
    @SuppressLint("CommitPrefEdits")
    public MainPrefs(Context context, String PREF_NAME) {
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    public void setData(String name, final String data) {
        editor.putString(name, data);
        editor.apply();
    }

    public String getData(final String name) {
        // A missing key returns an empty string, not null.
        return sharedPreferences.getString(name, "");
    }

    public void clearAll() {
        // Removes every key in this caller-named file, not just one entry.
        editor.clear().apply();
    }
}

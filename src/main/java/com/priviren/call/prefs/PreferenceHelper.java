/*
 * Reads and writes int values in one private preferences file through a lazily created shared
 * instance.
 */
package com.priviren.call.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Process-wide singleton over the priviren_call preferences file.
 */
public class PreferenceHelper {

    private static PreferenceHelper instance = null;

    private SharedPreferences preferences = null;

    private SharedPreferences.Editor editor = null;

    private PreferenceHelper(Context context) {
        preferences = context.getSharedPreferences("priviren_call", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * Synchronized so concurrent first calls build only one instance. The context argument is used
     * only on that first call; later calls ignore it.
     */
    public synchronized static PreferenceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceHelper(context);
        }
        return instance;
    }

    /**
     * One editor is reused for the instance's lifetime, and commit blocks until each value is
     * written.
     */
    public void putInt(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }
}

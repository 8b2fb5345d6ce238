/*
 * Base for preference classes: subclasses set prefsName, and the typed put and get helpers open
 * that private file on first use. Each put commits with apply.
 */
package com.obsalio.bbclearningenglish.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsBase {
    protected String prefsName;
    protected Context context;
    private SharedPreferences prefs;

    public PrefsBase(Context context) {
        this.context = context;
    }

    /**
     * The file is opened on the first call and cached. So prefsName must be set before any get or
     * put, and changing it afterwards has no effect.
     */
    private SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }

        return prefs;
    }

    protected final void putInt(String key, int value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt(key, value);
        // apply saves in the background, and a following get on the same object sees the new value
        // at once.
        editor.apply();
    }

    protected final int getInt(String key, int defaultValue) {
        return getPrefs().getInt(key, defaultValue);
    }

    protected final void putString(String key, String value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(key, value);
        editor.apply();
    }

    protected final String getString(String key, String defaultValue) {
        return getPrefs().getString(key, defaultValue);
    }

    protected final void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    protected final boolean getBoolean(String key, boolean defaultValue) {
        return getPrefs().getBoolean(key, defaultValue);
    }
}

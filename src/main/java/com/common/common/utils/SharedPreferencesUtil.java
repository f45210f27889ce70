/*
 * A lazily created singleton for reading and writing ints in one private preferences file. The
 * file is opened again on every call through UserAppHelper's Activity, so it follows whichever
 * Activity was set last.
 */
package com.common.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.common.UserAppHelper;

/**
 * The app's one SharedPreferences file, read through the Activity that UserAppHelper holds.
 */
public class SharedPreferencesUtil {
    private static SharedPreferencesUtil instance;
    private static String PREFS_NAME = "COMMON_DATA";

    public static SharedPreferencesUtil getInstance() {
        if (instance == null) {
            instance = new SharedPreferencesUtil();
        }
        return instance;
    }

    private SharedPreferences getPreferences() {
        // Needs UserAppHelper.setActivity first; with no Activity set, this call fails on null.
        return UserAppHelper.getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    public void setInt(String key, int value) {
        // apply writes to disk in the background, but getInt sees the new value at once.
        getPreferences().edit().putInt(key, value).apply();
    }
}

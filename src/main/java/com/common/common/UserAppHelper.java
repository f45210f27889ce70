/*
 * Static holder for the one Activity that the permission dialogs and preferences read, plus a
 * debug logger under a fixed tag.
 */
package com.common.common;

import android.app.Activity;
import android.util.Log;

/**
 * Holds the Activity that a permission request runs in, for the helpers built without arguments.
 */
public class UserAppHelper {
    private static final String TAG = "UserAppHelper";
    /**
     * Null until setActivity is called, and it keeps whatever was set last.
     */
    private static Activity activity;

    public static void setActivity(Activity activity) {
        UserAppHelper.activity = activity;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void LogD(String text) {
        Log.d(TAG, text);
    }
}

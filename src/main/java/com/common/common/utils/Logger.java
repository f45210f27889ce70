/*
 * Static wrapper that writes a debug-level log message under the caller's tag.
 */
package com.common.common.utils;

import android.util.Log;

public class Logger {
    public static void log(String tag, String text) {
        Log.d(tag, text);
    }
}

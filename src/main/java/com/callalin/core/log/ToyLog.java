/*
 * Static helpers that forward messages at verbose, debug and error level to android.util.Log under
 * one tag.
 */
package com.callalin.core.log;

import android.util.Log;

/**
 * The library's log, written under one tag through android.util.Log.
 */
public class ToyLog {

    private static final String TAG = "ToyLog";

    public static void v(String message) {
        Log.v(TAG, message);
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    /**
     * Logs "message key : value"; a null value prints as "null".
     */
    public static void e(String message, String key, Object value) {
        Log.e(TAG, message + " " + key + " : " + value);
    }
}

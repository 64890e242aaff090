/*
 * Package-private helpers that write this package's messages to android.util.Log at debug, info,
 * warn and error level under one tag.
 */
package com.callalin.nexonanalyticssdk;

import android.util.Log;

class NxLogcat {

    private static final String TAG = "NxLog";

    static void d(String msg) {
        Log.d(TAG, msg);
    }

    static void i(String msg) {
        Log.i(TAG, msg);
    }

    static void w(String msg) {
        Log.w(TAG, msg);
    }

    static void e(String msg) {
        Log.e(TAG, msg);
    }
}

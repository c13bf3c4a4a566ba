/*
 * Writes info and debug messages to the Android log under one fixed tag.
 */
package com.dornebex.util;

import android.util.Log;

public class SHLog {

    private static final String TAG = "SHLog";

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }
}

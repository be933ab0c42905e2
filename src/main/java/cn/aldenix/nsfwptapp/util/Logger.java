package cn.aldenix.nsfwptapp.util;

import android.util.Log;

/**
 * Writes the app's log lines under one tag.
 */
public class Logger {
    private static final String TAG = "nsfwptapp";

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}

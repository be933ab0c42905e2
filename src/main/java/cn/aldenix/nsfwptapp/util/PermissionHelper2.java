package cn.aldenix.nsfwptapp.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers that the start-up permissions were granted once, so the splash asks only on the first
 * start.
 */
public class PermissionHelper2 {
    private static final String PREFS = "permission";
    private static final String KEY_AUTHORIZED = "authorized";

    private static PermissionHelper2 instance;

    private PermissionHelper2() {
    }

    public static synchronized PermissionHelper2 getInstance() {
        if (instance == null) {
            instance = new PermissionHelper2();
        }
        return instance;
    }

    public boolean isAuthorized(Context context) {
        return prefs(context).getBoolean(KEY_AUTHORIZED, false);
    }

    public void setAuthorized(Context context) {
        prefs(context).edit().putBoolean(KEY_AUTHORIZED, true).apply();
    }

    private SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}

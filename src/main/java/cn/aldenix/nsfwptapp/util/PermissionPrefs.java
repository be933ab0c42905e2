package cn.aldenix.nsfwptapp.util;

import android.content.Context;
import android.content.SharedPreferences;

/** Remembers that the start-up permissions were granted once, so the splash asks only until then. */
public class PermissionPrefs {
    private static final PermissionPrefs INSTANCE = new PermissionPrefs();

    public static PermissionPrefs getInstance() {
        return INSTANCE;
    }

    public boolean isAuthorized(Context context) {
        return prefs(context).getBoolean("authorized", false);
    }

    public void setAuthorized(Context context) {
        prefs(context).edit().putBoolean("authorized", true).apply();
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("permission", Context.MODE_PRIVATE);
    }
}

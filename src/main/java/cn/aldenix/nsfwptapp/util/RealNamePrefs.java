package cn.aldenix.nsfwptapp.util;

import android.content.Context;

/**
 * Persists the step of the real-name flow: 0 none, 1 started from a web page, 2 and above
 * submitted (the web page is then told once, see CurrencyWebViewActivity.onResume).
 */
public class RealNamePrefs {
    private static final String PREFS = "real_name";
    private static final String KEY_STEP = "auth_step";
    private static final RealNamePrefs INSTANCE = new RealNamePrefs();

    public static RealNamePrefs getInstance() {
        return INSTANCE;
    }

    public int getAuthStep(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_STEP, 0);
    }

    public void setAuthStep(Context context, int step) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_STEP, step).apply();
    }
}

package cn.aldenix.nsfwptapp.util;

import android.content.Context;

/**
 * The step of the real-name flow: 0 none, 1 started from a web page, 2 submitted (the web page is
 * then told once, see CurrencyWebViewActivity.onResume).
 */
public class RealNamePrefs {
    private static final RealNamePrefs INSTANCE = new RealNamePrefs();

    public static RealNamePrefs getInstance() {
        return INSTANCE;
    }

    public int getAuthStep(Context context) {
        return context.getSharedPreferences("real_name", Context.MODE_PRIVATE).getInt("auth_step", 0);
    }

    public void setAuthStep(Context context, int step) {
        context.getSharedPreferences("real_name", Context.MODE_PRIVATE).edit().putInt("auth_step", step).apply();
    }
}

package cn.aldenix.nsfwptapp;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;

import cn.aldenix.nsfwptapp.model.DefaultEnterprise;
import cn.aldenix.nsfwptapp.ui.ErrorActivity;
import cn.aldenix.nsfwptapp.util.Logger;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;

/**
 * The application: keeps the user's session and settings in SharedPreferences and shows
 * ErrorActivity when a thread dies with an uncaught exception.
 */
public class AppContext extends Application {
    private static final String PREFS_NAME = "app_config";
    private static final String KEY_TOKEN = "user.token";
    private static final String KEY_AUTH_STATUS = "user_auth_status";
    private static final String KEY_AUTH_QQ = "auth_state_qq";
    private static final String KEY_AUTH_WX = "auth_state_wx";
    private static final String KEY_DEFAULT_TAXPAYER = "default_taxpayer";
    private static final String KEY_CITY = "location.city";

    private static AppContext instance;

    private final Gson gson = new Gson();

    public static AppContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        installCrashHandler();
    }

    /**
     * An uncaught exception opens ErrorActivity with its message. A crash on the main thread
     * leaves the looper dead, so the process is ended after the screen is requested.
     */
    private void installCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                Logger.error("uncaught exception in " + thread.getName() + ": " + e);
                ErrorActivity.show(AppContext.this, e.getMessage());
                if (thread == Looper.getMainLooper().getThread()) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(10);
                }
            }
        });
    }

    private SharedPreferences prefs() {
        return getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    }

    /**
     * @return the stored value, or null when the key was never set
     */
    public String getProperty(String key) {
        return prefs().getString(key, null);
    }

    public void setProperty(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public void removeProperty(String... keys) {
        SharedPreferences.Editor editor = prefs().edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    public String getToken() {
        return getProperty(KEY_TOKEN);
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(getToken());
    }

    /**
     * 实名认证状态
     */
    public boolean getUserAuthStatus() {
        return prefs().getBoolean(KEY_AUTH_STATUS, false);
    }

    public void saveUserAuthStatus(boolean verified) {
        prefs().edit().putBoolean(KEY_AUTH_STATUS, verified).apply();
    }

    public boolean getAuthState_QQ() {
        return prefs().getBoolean(KEY_AUTH_QQ, false);
    }

    public void saveAuthState_QQ(boolean bound) {
        prefs().edit().putBoolean(KEY_AUTH_QQ, bound).apply();
    }

    public boolean getAuthState_WX() {
        return prefs().getBoolean(KEY_AUTH_WX, false);
    }

    public void saveAuthState_WX(boolean bound) {
        prefs().edit().putBoolean(KEY_AUTH_WX, bound).apply();
    }

    /**
     * Never null: without a stored default taxpayer an empty one (empty number) is returned.
     */
    public DefaultEnterprise getDefaultTaxpayer() {
        String json = getProperty(KEY_DEFAULT_TAXPAYER);
        return TextUtils.isEmpty(json) ? new DefaultEnterprise() : gson.fromJson(json, DefaultEnterprise.class);
    }

    /**
     * Stores the default taxpayer; null clears it. Safe to call from worker threads.
     */
    public void saveDefaultTaxpayer(DefaultEnterprise enterprise) {
        if (enterprise == null) {
            removeProperty(KEY_DEFAULT_TAXPAYER);
        } else {
            setProperty(KEY_DEFAULT_TAXPAYER, gson.toJson(enterprise));
        }
    }

    /**
     * Keeps the city of the last location fix (property location.city).
     */
    public void setLocation(BDLocation location) {
        setProperty(KEY_CITY, location.getCity());
    }
}

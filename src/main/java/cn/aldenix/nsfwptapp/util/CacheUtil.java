package cn.aldenix.nsfwptapp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * A small key-value cache: one SharedPreferences file per namespace, objects kept as Gson JSON
 * and strings as they are. Writing "" empties a key, so typed reads of it give null.
 */
public class CacheUtil {
    private static final Gson GSON = new Gson();

    private static SharedPreferences prefs(Context context, String namespace) {
        return context.getSharedPreferences(namespace, Context.MODE_PRIVATE);
    }

    /**
     * @return the object stored under key, or null when empty
     */
    public static synchronized <T> T get(Context context, String namespace, String key, Class<T> cls) {
        return GSON.fromJson(prefs(context, namespace).getString(key, null), cls);
    }

    /**
     * @return the stored text, or "" when the key was never written
     */
    public static synchronized String get(Context context, String namespace, String key) {
        return prefs(context, namespace).getString(key, "");
    }

    /**
     * Stores a String as it is and any other object as JSON.
     */
    public static synchronized void put(Context context, String namespace, String key, Object value) {
        String text = value instanceof String ? (String) value : GSON.toJson(value);
        prefs(context, namespace).edit().putString(key, text).apply();
    }
}

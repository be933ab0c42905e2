package cn.aldenix.nsfwptapp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * A small key-value cache: one SharedPreferences file per namespace, objects kept as Gson JSON
 * and strings as they are. Writing "" or null empties a key, so typed reads of it give null.
 */
public class CacheUtil {
    private static final Gson GSON = new Gson();

    private static SharedPreferences prefs(Context context, String namespace) {
        return context.getSharedPreferences(namespace, Context.MODE_PRIVATE);
    }

    /**
     * @return the object stored under key, or null when empty or unreadable as cls
     */
    public static synchronized <T> T get(Context context, String namespace, String key, Class<T> cls) {
        String text = prefs(context, namespace).getString(key, null);
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        if (cls == String.class) {
            return cls.cast(text);
        }
        try {
            return GSON.fromJson(text, cls);
        } catch (JsonParseException e) {
            Logger.error("cache " + namespace + "/" + key + " unreadable: " + e.getMessage());
            return null;
        }
    }

    /**
     * @return the stored text, or null when the key was never written
     */
    public static synchronized String get(Context context, String namespace, String key) {
        return prefs(context, namespace).getString(key, null);
    }

    /**
     * Stores a String as it is and any other object as JSON; null removes the key.
     */
    public static synchronized void put(Context context, String namespace, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context, namespace).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else {
            editor.putString(key, GSON.toJson(value));
        }
        editor.apply();
    }
}

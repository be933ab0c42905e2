package cn.aldenix.nsfwptapp.util;

import android.content.Context;
import android.util.DisplayMetrics;

/** Scale factors of the screen against the 480x800 px design size. */
public class ScreenUtils {
    public static float widthScale = 1f;
    public static float heightScale = 1f;

    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        widthScale = dm.widthPixels / 480f;
        heightScale = dm.heightPixels / 800f;
    }
}

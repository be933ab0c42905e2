package cn.aldenix.nsfwptapp.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import cn.aldenix.nsfwptapp.ui.LoginActivity;
import cn.aldenix.nsfwptapp.ui.TaxpayerBoundListActivity;

/**
 * Toasts, the two shared navigations (login, my enterprises) and small view animations.
 */
public class ToastUtils {
    private static final long SLIDE_MS = 300;
    private static final long FADE_MS = 500;

    /**
     * Shows a short toast; an empty message shows nothing. Safe from any thread.
     */
    public static void show(final Context context, final String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(context, msg);
                }
            });
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the login screen.
     */
    public static void toLogin(Context context) {
        start(context, LoginActivity.class);
    }

    /**
     * Opens the user's enterprises (bound taxpayers).
     */
    public static void openEnterprise(Context context) {
        start(context, TaxpayerBoundListActivity.class);
    }

    private static void start(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }

    /**
     * Shows the view at once and slides it up from the bottom.
     */
    public static void slideIn(Context context, View view) {
        view.setVisibility(View.VISIBLE);
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(SLIDE_MS);
        view.startAnimation(animation);
    }

    /**
     * Hides the view (GONE) at once while it slides down out of sight.
     */
    public static void slideOut(Context context, View view) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        animation.setDuration(SLIDE_MS);
        view.startAnimation(animation);
        view.setVisibility(View.GONE);
    }

    /**
     * Shows the view at once and fades it in.
     */
    public static void fadeIn(Context context, View view) {
        view.setVisibility(View.VISIBLE);
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(FADE_MS);
        view.startAnimation(animation);
    }
}

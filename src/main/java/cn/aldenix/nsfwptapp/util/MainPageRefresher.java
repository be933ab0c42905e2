package cn.aldenix.nsfwptapp.util;

import android.app.Activity;

import cn.aldenix.nsfwptapp.ui.MainActivity;

/**
 * Refreshes the main page after a push. Only a {@link MainActivity} is refreshed; any other page
 * is left alone (MainActivity refreshes its message list itself when it resumes).
 */
public class MainPageRefresher {
    private final Activity activity;

    public MainPageRefresher(Activity activity) {
        this.activity = activity;
    }

    /**
     * When the activity is the main page, runs {@code onRefresh()} and then {@code onDone()} on its
     * UI thread; otherwise only calls {@code onDone()}, at once.
     */
    public void refresh(final RefreshCallback callback) {
        if (activity instanceof MainActivity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onRefresh();
                    callback.onDone();
                }
            });
        } else {
            callback.onDone();
        }
    }

    public interface RefreshCallback {
        /**
         * Called on the UI thread, only when the activity is a MainActivity.
         */
        void onRefresh();

        /**
         * Called after onRefresh, or alone when there was nothing to refresh.
         */
        void onDone();
    }
}

package cn.aldenix.nsfwptapp.util;

import android.app.Activity;

import cn.aldenix.nsfwptapp.ui.MainActivity;

/**
 * Refreshes the main page after a push: only when the activity is a {@link MainActivity} (others
 * are left alone; MainActivity refreshes its list itself when it resumes).
 */
public class MainPageRefresher {
    private final Activity activity;

    public MainPageRefresher(Activity activity) {
        this.activity = activity;
    }

    /**
     * On the main page runs onRefresh() then onDone() on its UI thread; otherwise only onDone().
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
        void onRefresh();

        void onDone();
    }
}

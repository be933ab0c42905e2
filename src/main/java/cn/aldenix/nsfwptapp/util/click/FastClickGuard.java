package cn.aldenix.nsfwptapp.util.click;

import android.os.SystemClock;

/**
 * Drops a repeated tap: a tap on the same view id within INTERVAL ms of the previous tap counts as
 * a fast click. Time is SystemClock.uptimeMillis(), the main looper's clock.
 */
public class FastClickGuard {
    private static final long INTERVAL = 500;

    private static int lastViewId;
    private static long lastClickTime;

    /**
     * @return true when the tap should be ignored
     */
    public static synchronized boolean isFastClick(int viewId) {
        long now = SystemClock.uptimeMillis();
        boolean fast = viewId == lastViewId && now - lastClickTime < INTERVAL;
        lastViewId = viewId;
        lastClickTime = now;
        return fast;
    }
}

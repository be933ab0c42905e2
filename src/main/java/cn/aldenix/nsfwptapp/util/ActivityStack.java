package cn.aldenix.nsfwptapp.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's live activities. BaseActivity adds itself in onCreate, moves itself to the top in
 * onResume and removes itself in onDestroy.
 */
public class ActivityStack {
    private static final ActivityStack INSTANCE = new ActivityStack();

    /** Live activities, the most recently resumed last. */
    private final List<Activity> activities = new ArrayList<>();
    /** Activities that have been resumed at least once, the most recent last. */
    private final List<Activity> resumed = new ArrayList<>();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void moveToTop(Activity activity) {
        activities.remove(activity);
        activities.add(activity);
        resumed.remove(activity);
        resumed.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
        resumed.remove(activity);
    }

    /**
     * @return the most recently resumed activity that is still alive and not finishing, or null
     */
    public synchronized Activity getTopActivity() {
        for (int i = resumed.size() - 1; i >= 0; i--) {
            Activity activity = resumed.get(i);
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Finishes every live activity of the given class.
     */
    public void finishActivity(Class<?> cls) {
        List<Activity> targets = new ArrayList<>();
        synchronized (this) {
            for (Activity activity : activities) {
                if (activity.getClass().equals(cls)) {
                    targets.add(activity);
                }
            }
        }
        for (Activity activity : targets) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}

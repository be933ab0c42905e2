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

    /** Live activities, the most recently created or resumed last. */
    private final List<Activity> activities = new ArrayList<>();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    public synchronized void moveToTop(Activity activity) {
        activities.remove(activity);
        activities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * @return the top activity that is not finishing, or null
     */
    public synchronized Activity getTopActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Finishes every live activity of the given class.
     */
    public synchronized void finishActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass() == cls) {
                activity.finish();
            }
        }
    }
}

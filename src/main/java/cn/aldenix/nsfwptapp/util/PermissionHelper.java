/*
 * Checks each requested permission with ContextCompat and calls authorization() at once when none
 * is missing. Otherwise it asks for only the missing ones through a PermissionFragment that has no
 * view and is found by a fixed tag. The fragment holds the latest callback and calls refuse() or
 * authorization() from onRequestPermissionsResult. The activity must be a FragmentActivity,
 * because the support fragment manager is reached by a cast.
 */
package cn.aldenix.nsfwptapp.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions. Permissions already held are reported at once; the others are asked for by a
 * headless fragment, which receives the answer itself.
 */
public class PermissionHelper {
    private static final String FRAGMENT_TAG = "cn.aldenix.nsfwptapp.permission";

    private final Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public void requestCamera(PermissionCallback callback) {
        request(callback, Manifest.permission.CAMERA);
    }

    /** authorization() when every permission is granted, otherwise refuse(). */
    public void request(PermissionCallback callback, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED)
                missing.add(p);
        }
        if (missing.isEmpty()) {
            callback.authorization();
            return;
        }
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        PermissionFragment fragment = (PermissionFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new PermissionFragment();
            // commitNowAllowingStateLoss attaches the fragment at once, so requestPermissions
            // below runs on an attached fragment. The tag lets later requests reuse it.
            fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
        }
        // A new request made while one is still pending replaces the callback, so only the latest
        // caller hears the answer.
        fragment.callback = callback;
        fragment.requestPermissions(missing.toArray(new String[0]), 1);
    }

    public interface PermissionCallback {
        void refuse();

        void authorization();
    }

    public static class PermissionFragment extends Fragment {
        PermissionCallback callback;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // An empty result array, which arrives when the request is interrupted, counts as
            // refused.
            boolean granted = grantResults.length > 0;
            for (int r : grantResults) {
                granted &= r == PackageManager.PERMISSION_GRANTED;
            }
            if (callback == null)
                return;
            if (granted)
                callback.authorization();
            else
                callback.refuse();
        }
    }
}

package cn.aldenix.nsfwptapp.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions. Permissions already held are reported at once; the others are requested
 * through a headless fragment added to the activity, which receives the answer itself, so the
 * activity need not forward onRequestPermissionsResult.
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
        if (Build.VERSION.SDK_INT >= 23) {
            for (String p : permissions) {
                if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(p);
                }
            }
        }
        if (missing.isEmpty()) {
            callback.authorization();
            return;
        }
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        PermissionFragment fragment = (PermissionFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new PermissionFragment();
            fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
        }
        fragment.ask(missing.toArray(new String[0]), callback);
    }

    public interface PermissionCallback {
        void refuse();

        void authorization();
    }

    /** Headless fragment that asks for permissions and hands the answer to the waiting callback. */
    public static class PermissionFragment extends Fragment {
        private final SparseArray<PermissionCallback> pending = new SparseArray<>();
        private int nextCode = 1;

        void ask(String[] permissions, PermissionCallback callback) {
            int code = nextCode++;
            pending.put(code, callback);
            requestPermissions(permissions, code);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            PermissionCallback callback = pending.get(requestCode);
            if (callback == null)
                return;
            pending.remove(requestCode);
            boolean granted = grantResults.length > 0;
            for (int r : grantResults) {
                if (r != PackageManager.PERMISSION_GRANTED)
                    granted = false;
            }
            if (granted)
                callback.authorization();
            else
                callback.refuse();
        }
    }
}

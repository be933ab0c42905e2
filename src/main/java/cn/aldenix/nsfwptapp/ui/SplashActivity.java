/*
 * Shows a splash screen with an optional cached advert image, asks for location, phone-state and
 * storage permissions, and then moves on to either the guide pages or the main screen after a
 * delay. onCreate sizes and loads the advert before it calls requestPermissions. This order
 * matters because loadAdvert sets splashDelay from the cache before scheduleNavigation reads it.
 * Each permission outcome ends in scheduleNavigation, and only an authorized run also calls
 * startLocation. navigateNext uses a first-start flag in shared preferences to choose the next
 * screen.
 */
package cn.aldenix.nsfwptapp.ui;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.aldenix.nsfwptapp.AppContext;
import cn.aldenix.nsfwptapp.R;
import cn.aldenix.nsfwptapp.util.CacheUtil;
import cn.aldenix.nsfwptapp.util.ImageLoader;
import cn.aldenix.nsfwptapp.util.LocationHelper;
import cn.aldenix.nsfwptapp.util.Logger;
import cn.aldenix.nsfwptapp.util.PermissionHelper;
import cn.aldenix.nsfwptapp.util.PermissionPrefs;
import cn.aldenix.nsfwptapp.util.ScreenUtils;
import cn.aldenix.nsfwptapp.util.ToastUtils;
import cn.aldenix.nsfwptapp.util.VersionChecker;

import com.baidu.location.BDLocation;

import java.io.File;

public class SplashActivity extends BaseActivity {
    @BindView(R.id.img_advert)
    ImageView imgAdvert;


    /**
     * Delay in milliseconds before navigateNext runs. loadAdvert replaces this default with the
     * cached value before any navigation is scheduled.
     */
    private int splashDelay = 2500;
    private LocationHelper locationHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the launching intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, the splash closes at
        // once. No layout is inflated, no permission is requested and no navigation is scheduled.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);
        setSwipeBackEnable(false);
        initAdvertView();
        requestPermissions();
        new VersionChecker(this).check(null);
    }

    private void requestPermissions() {
        // Once PermissionPrefs records authorization, later launches skip the request and go
        // straight to location and navigation.
        if (!PermissionPrefs.getInstance().isAuthorized(this)) {
            new PermissionHelper(this).request(new PermissionHelper.PermissionCallback() {
                @Override
                public void refuse() {
                    // A refusal still leads on to the next screen; only location lookup is
                    // skipped.
                    scheduleNavigation();
                }

                @Override
                public void authorization() {
                    PermissionPrefs.getInstance().setAuthorized(SplashActivity.this);
                    startLocation();
                    scheduleNavigation();
                }
            }, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            startLocation();
            scheduleNavigation();
        }
    }


    private void initAdvertView() {
        ScreenUtils.init(this);
        // The advert is laid out as a 480 by 600 design size, multiplied by the scale factors that
        // ScreenUtils.init has just computed for this screen.
        int width = (int) (ScreenUtils.widthScale * 480f);
        int height = (int) (ScreenUtils.heightScale * 600f);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        imgAdvert.setLayoutParams(lp);
        loadAdvert();
    }

    private void loadAdvert() {
        String advertPath = CacheUtil.get(this, "splashImg", "Path");
        String time = CacheUtil.get(this, "splashImg", "time");
        try {
            // The cached display time is in seconds, so "3.5" gives 3500 ms. A value that does not
            // parse as a number falls back to 2500 ms.
            splashDelay = (int) (Double.parseDouble(time) * 1000);
        } catch (NumberFormatException e) {
            splashDelay = 2500;
        }
        // The advert starts hidden. It is only shown when a cached path exists and is not the
        // literal text "null".
        imgAdvert.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(advertPath) && !"null".equals(advertPath)) {
            try {
                ImageLoader.getInstance().display(this, new File(advertPath), 0, imgAdvert);
                ToastUtils.fadeIn(this, imgAdvert);
            } catch (Exception e) {
                // the advert stays hidden if it cannot be loaded
            }
        }
    }

    private void scheduleNavigation() {
        // The Runnable is posted with a delay of splashDelay as it stands at this moment, so later
        // changes to the field do not affect it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                navigateNext();
            }
        }, splashDelay);
    }

    private void navigateNext() {
        SharedPreferences sp = getSharedPreferences("phone", MODE_PRIVATE);
        // A missing key defaults to true, so a fresh install counts as the first start.
        boolean isFirstIn = sp.getBoolean("firststart", true);
        if (isFirstIn) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("firststart", false);
            // The first-start flag is written before the guide screen opens, so the guide appears
            // only once.
            editor.commit();
            Intent intent = new Intent();
            intent.setClass(this, GuidePageActivity.class);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
            finish();
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽物理返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning false without calling super means the back key does not close the splash.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void startLocation() {
        locationHelper = new LocationHelper(this);
        locationHelper.locate(new LocationHelper.LocationCallback() {
            @Override
            public void onLocationResult(boolean success, BDLocation location) {
                // The helper is stopped on the first result, whether or not that result succeeded.
                locationHelper.stop();
                if (!success) {
                    return;
                }
                Logger.debug("经度：" + location.getLongitude());
                Logger.debug("纬度：" + location.getLatitude());
                Logger.debug("地址：" + location.getAddrStr());
                // The location is stored in AppContext only when its latitude differs from
                // Double.MIN_VALUE and it has a non-empty city; any other result is just logged
                // and dropped.
                if (location.getLatitude() != Double.MIN_VALUE && !TextUtils.isEmpty(location.getCity())) {
                    AppContext.getInstance().setLocation(location);
                    return;
                }
            }
        });
    }


}

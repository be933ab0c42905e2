package cn.aldenix.nsfwptapp.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.TextView;

import cn.aldenix.nsfwptapp.R;
import cn.aldenix.nsfwptapp.callback.titlebar.TitleBarCallback;
import cn.aldenix.nsfwptapp.util.ActivityStack;
import cn.aldenix.nsfwptapp.util.DensityUtil;

/**
 * Base of the app's screens: keeps ActivityStack up to date, fills the shared title bar, shows a
 * loading dialog, remembers when the screen went out to another app, and closes the screen on a
 * swipe to the right that starts at the left edge (unless switched off).
 */
public class BaseActivity extends FragmentActivity {
    private static final float SWIPE_EDGE_DP = 24f;

    private ProgressDialog loadingDialog;
    /** Request code of a pending external launch, 0 when none. */
    private int externalLaunch;
    private boolean swipeBackEnable = true;
    private float swipeStartX = -1f;
    private float swipeStartY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityStack.getInstance().moveToTop(this);
        externalLaunch = 0;
    }

    @Override
    protected void onDestroy() {
        dismissLoading();
        ActivityStack.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * Hands the shared title bar's views to cb: title, back button, right image, right button.
     */
    public void initTitleBar(TitleBarCallback cb) {
        cb.setTitle((TextView) findViewById(R.id.detail_head_title));
        cb.setLeft(findViewById(R.id.goback));
        cb.setRight(findViewById(R.id.head_imgright));
        cb.setRight1(findViewById(R.id.head_imgright1));
    }

    public void showLoading() {
        showLoading("加载中...");
    }

    public void showLoading(String message) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setMessage(message);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Safe when nothing is showing.
     */
    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Marks that this screen started another app or screen for a result (requestCode); cleared
     * when the screen resumes.
     */
    public void setExternalLaunch(int requestCode) {
        externalLaunch = requestCode;
    }

    public void setExternalLaunch(boolean launched) {
        externalLaunch = launched ? 1 : 0;
    }

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
        swipeStartX = -1f;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeBackEnable) {
            trackSwipeBack(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A gesture that starts at the left edge and ends more than a third of the width to the
     * right, moving mostly sideways, finishes the screen.
     */
    private void trackSwipeBack(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                swipeStartX = ev.getX() <= DensityUtil.dpToPx(this, SWIPE_EDGE_DP) ? ev.getX() : -1f;
                swipeStartY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (swipeStartX >= 0f) {
                    float dx = ev.getX() - swipeStartX;
                    float dy = Math.abs(ev.getY() - swipeStartY);
                    int width = getWindow().getDecorView().getWidth();
                    if (dx > width / 3f && dx > dy * 2) {
                        finish();
                    }
                }
                swipeStartX = -1f;
                break;
            case MotionEvent.ACTION_CANCEL:
                swipeStartX = -1f;
                break;
            default:
                break;
        }
    }
}

package cn.aldenix.nsfwptapp.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.umeng.analytics.MobclickAgent;

/**
 * 页面aop
 */

public abstract class PageTrackingFragment extends Fragment {
    /**
     * Base fragment that reports page start and end to MobclickAgent under pageName, which
     * subclasses set in initPageName().
     */
    @Nullable
    String pageName;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // pageName is set here, before onResume first reports it.
        initPageName();
    }

    public abstract void initPageName();

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding or showing does not trigger onResume or onPause, so page start and end are
        // reported here instead.
        if (hidden) {
            MobclickAgent.onPageEnd(pageName);
        } else {
            MobclickAgent.onPageStart(pageName);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
    }

    /**
     * By default the key is not consumed. Subclasses return true when they handle it.
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }
}

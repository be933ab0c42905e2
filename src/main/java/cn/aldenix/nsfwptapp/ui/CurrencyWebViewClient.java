/*
 * Connects page requests from the JsWebViewClient base to CurrencyWebViewActivity. Scanning goes
 * through the camera permission helper, picture choice through the activity's upload helper, and
 * title, header and external-launch changes go straight to the activity. Real-name checks answer
 * the page through sqtisrealname, while login and user auth run through LoginHelper and
 * AuthManager, with LoginCallback and AuthCallback driving the activity's loading indicator.
 */
package cn.aldenix.nsfwptapp.ui;

import android.content.Intent;
import android.view.View;

import cn.aldenix.nsfwptapp.AppContext;
import cn.aldenix.nsfwptapp.R;
import cn.aldenix.nsfwptapp.util.AuthManager;
import cn.aldenix.nsfwptapp.util.JsWebViewClient;
import cn.aldenix.nsfwptapp.util.LoginHelper;
import cn.aldenix.nsfwptapp.util.RealNamePrefs;
import cn.aldenix.nsfwptapp.util.ToastUtils;

import com.tencent.smtt.sdk.WebView;

class CurrencyWebViewClient extends JsWebViewClient {
    final CurrencyWebViewActivity activity;

    CurrencyWebViewClient(CurrencyWebViewActivity activity, WebView webView, View subsidiaryView, String url, boolean isLoadUrl) {
        super(webView, subsidiaryView, url, isLoadUrl);
        this.activity = activity;
    }

    @Override
    public void requestScan(int requestCode) {
        // requestCode is not passed on. Once permission is granted, the scan always uses
        // REQUEST_SCAN.
        activity.permissionHelper.requestCamera(new CameraPermissionCallback(this));
    }

    @Override
    public void onExternalLaunch(int requestCode) {
        activity.setExternalLaunch(requestCode);
    }

    @Override
    public void showHeader() {
        activity.findViewById(R.id.headView).setVisibility(View.VISIBLE);
    }

    @Override
    public void choosePicture(String requestId, boolean supportMulti, boolean supportCamera) {
        // Marked external before the picker opens; the chosen picture comes back through the
        // activity's onActivityResult to uploadHelper.
        activity.setExternalLaunch(true);
        activity.uploadHelper.choosePicture(requestId, supportMulti, supportCamera);
    }

    @Override
    public void onReady() {
    }

    @Override
    public void checkRealName() {
        // If the user is not logged in, login opens with a toast and the page gets no answer. A
        // verified user is reported true. Otherwise the page is told false, step 1 is stored and
        // the input screen opens, and the activity's onResume later reports true once the step is
        // above 1 and the user is verified.
        AppContext appContext = AppContext.getInstance();
        if (!appContext.isLogin()) {
            ToastUtils.toLogin(this.activity);
            ToastUtils.show(this.activity, "请先登录！");
            return;
        }
        if (appContext.getUserAuthStatus()) {
            activity.webView.loadUrl("javascript:sqtisrealname(" + true + ")");
        } else {
            activity.webView.loadUrl("javascript:sqtisrealname(" + false + ")");
            RealNamePrefs.getInstance().setAuthStep(activity, 1);
            activity.startActivity(new Intent(activity, RealNameAuthInputActivity.class));
        }
    }

    @Override
    public boolean autoLogin() {
        // Logs in again with the stored cellphone property and token, and returns
        // LoginHelper.login's boolean to the base client unchanged.
        String userName = AppContext.getInstance().getProperty("user.cellphone");
        String token = AppContext.getInstance().getToken();
        return LoginHelper.login(this.activity, userName, token, true, false,
                new LoginCallback(this));
    }

    @Override
    public void onTitleChanged(String title) {
        // The title is stored as well as shown, so sharing uses the page's latest title.
        activity.pageTitle = title;
        activity.titleView.setText(title);
    }

    @Override
    public void checkUserAuth(String url) {
        AppContext appContext = AppContext.getInstance();
        // Verification runs only for users already marked verified, using the stored name and ID
        // card, with the launch marked external first.
        if (!appContext.getUserAuthStatus()) {
            return;
        }
        String nsr = appContext.getProperty("user_auth_name");
        String idCard = appContext.getProperty("user_auth_idcard");
        activity.setExternalLaunch(true);
        AuthManager.getInstance().verifyAuth(activity, nsr, idCard,
                true, new AuthCallback(this));
    }
}

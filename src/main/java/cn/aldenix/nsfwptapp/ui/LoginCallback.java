/*
 * Reports an auto-login run to the web view client: a labelled loading indicator while it runs,
 * and on error the page is notified and a toast shown. Retries are counted on the activity.
 */
package cn.aldenix.nsfwptapp.ui;

import cn.aldenix.nsfwptapp.util.LoginHelper;
import cn.aldenix.nsfwptapp.util.ToastUtils;

class LoginCallback extends LoginHelper.ApiCallback {

    final CurrencyWebViewClient client;

    LoginCallback(CurrencyWebViewClient client) {
        this.client = client;
    }

    @Override
    protected void onStart() {
        client.activity.showLoading("授权中...");
    }

    @Override
    protected void onFinish() {
        client.activity.dismissLoading();
    }

    @Override
    protected void onRetry() {
        // The count starts at 0, so retries happen at counts 0 through 3 and the fifth call
        // notifies the page of failure instead.
        if (client.activity.authRetryCount > 3) {
            client.notifyLoginFailed("授权失败");
            ToastUtils.show(client.activity, "授权失败");
            return;
        }
        client.activity.authRetryCount++;
        client.retryLogin();
    }

    @Override
    public void onError(String msg) {
        // The base handling runs first, then the page is notified and the message shown as a
        // toast.
        super.onError(msg);
        client.notifyLoginFailed(msg);
        ToastUtils.show(client.activity, msg);
    }
}

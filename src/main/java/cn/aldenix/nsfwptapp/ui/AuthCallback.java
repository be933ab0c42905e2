/*
 * Shows the activity's loading indicator while an authorization check runs and hides it when the
 * check finishes, reaching the activity through the web view client.
 */
package cn.aldenix.nsfwptapp.ui;

import cn.aldenix.nsfwptapp.util.AuthManager;

class AuthCallback implements AuthManager.AuthListener {

    final CurrencyWebViewClient client;

    AuthCallback(CurrencyWebViewClient client) {
        this.client = client;
    }

    @Override
    public void onStart() {
        client.activity.showLoading();
    }

    @Override
    public void onFinish() {
        client.activity.dismissLoading();
    }

    @Override
    public void onFail(String failInfo) {
    }
}

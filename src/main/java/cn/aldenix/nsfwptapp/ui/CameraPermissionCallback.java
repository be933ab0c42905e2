/*
 * Answers a camera permission request: a refusal shows a toast saying the permission can be turned
 * on again in app management, and a grant opens the scanner.
 */
package cn.aldenix.nsfwptapp.ui;

import android.content.Intent;

import cn.aldenix.nsfwptapp.util.PermissionHelper;
import cn.aldenix.nsfwptapp.util.ToastUtils;

class CameraPermissionCallback implements PermissionHelper.PermissionCallback {
    final CurrencyWebViewClient client;

    CameraPermissionCallback(CurrencyWebViewClient client) {
        this.client = client;
    }

    @Override
    public void refuse() {
        ToastUtils.show(this.client.activity,
                "调用相机权限被拒绝，您可以在应用管理里重新开启");
    }

    @Override
    public void authorization() {
        // The scanner's result returns to CurrencyWebViewActivity.onActivityResult under
        // REQUEST_SCAN, which passes the scanResult extra to the page.
        client.activity.startActivityForResult(new Intent(client.activity, CaptureActivity.class), CurrencyWebViewActivity.REQUEST_SCAN);
    }
}

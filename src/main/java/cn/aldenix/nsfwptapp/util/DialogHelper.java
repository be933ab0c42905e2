package cn.aldenix.nsfwptapp.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * The page state of a screen that loads data: a loading dialog while a request runs, and a
 * message with one button (retry, or a way on) when there is nothing to show.
 */
public class DialogHelper {
    private static final String DEFAULT_ERROR = "加载失败，请稍后重试";
    private static final String RETRY = "重新加载";

    private final Activity activity;
    private ProgressDialog loadingDialog;
    private AlertDialog messageDialog;

    public interface ConfirmCallback {
        void onConfirm();
    }

    public DialogHelper(Activity activity) {
        this.activity = activity;
    }

    public void showLoading() {
        if (activity.isFinishing()) {
            return;
        }
        dismissMessage();
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(activity);
            loadingDialog.setMessage("加载中...");
            loadingDialog.setCancelable(false);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Safe when nothing is showing.
     */
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Shows message with one button labelled buttonText; the button closes the dialog and then
     * runs callback (may be null). Replaces the loading dialog and any earlier message.
     */
    public void showConfirm(String message, String buttonText, final ConfirmCallback callback) {
        hideLoading();
        dismissMessage();
        if (activity.isFinishing()) {
            return;
        }
        messageDialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }
                })
                .create();
        messageDialog.show();
    }

    /**
     * A message whose button retries (重新加载); without a callback the button only closes it (确定).
     */
    public void showMessage(String message, ConfirmCallback callback) {
        showConfirm(message, callback == null ? "确定" : RETRY, callback);
    }

    /**
     * The default load-failure message with a retry button.
     */
    public void showError(ConfirmCallback callback) {
        showConfirm(DEFAULT_ERROR, RETRY, callback);
    }

    private void dismissMessage() {
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
        messageDialog = null;
    }
}

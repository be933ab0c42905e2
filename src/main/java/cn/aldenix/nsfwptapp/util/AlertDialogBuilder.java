package cn.aldenix.nsfwptapp.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

/**
 * A fluent wrapper over AlertDialog. A null button text gets the default label (确定 / 取消);
 * a dialog without buttons gets a 确定 that closes it. A button click closes the dialog and then
 * calls its listener (may be null) with the button view.
 */
public class AlertDialogBuilder {
    private final AlertDialog.Builder builder;
    private boolean hasButton;
    private AlertDialog dialog;

    public AlertDialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    /** Starts the dialog description. */
    public AlertDialogBuilder builder() {
        return this;
    }

    public AlertDialogBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public AlertDialogBuilder setMessage(String message) {
        builder.setMessage(message);
        return this;
    }

    public AlertDialogBuilder setPositiveButton(String text, View.OnClickListener listener) {
        hasButton = true;
        builder.setPositiveButton(TextUtils.isEmpty(text) ? "确定" : text, clickListener(listener));
        return this;
    }

    public AlertDialogBuilder setNegativeButton(String text, View.OnClickListener listener) {
        hasButton = true;
        builder.setNegativeButton(TextUtils.isEmpty(text) ? "取消" : text, clickListener(listener));
        return this;
    }

    /**
     * Shows the dialog; a second call shows the same dialog again.
     */
    public void show() {
        if (dialog == null) {
            if (!hasButton) {
                builder.setPositiveButton("确定", null);
            }
            dialog = builder.create();
        }
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    private DialogInterface.OnClickListener clickListener(final View.OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                d.dismiss();
                if (listener != null) {
                    listener.onClick(((AlertDialog) d).getButton(which));
                }
            }
        };
    }
}

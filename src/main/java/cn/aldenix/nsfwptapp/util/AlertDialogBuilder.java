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
    private final Context context;
    private String title;
    private String message;
    private boolean hasPositive;
    private String positiveText;
    private View.OnClickListener positiveListener;
    private boolean hasNegative;
    private String negativeText;
    private View.OnClickListener negativeListener;
    private AlertDialog dialog;

    public AlertDialogBuilder(Context context) {
        this.context = context;
    }

    /**
     * Starts a new dialog description, forgetting earlier settings.
     */
    public AlertDialogBuilder builder() {
        title = null;
        message = null;
        hasPositive = false;
        positiveText = null;
        positiveListener = null;
        hasNegative = false;
        negativeText = null;
        negativeListener = null;
        dialog = null;
        return this;
    }

    public AlertDialogBuilder setTitle(String title) {
        this.title = title;
        dialog = null;
        return this;
    }

    public AlertDialogBuilder setMessage(String message) {
        this.message = message;
        dialog = null;
        return this;
    }

    public AlertDialogBuilder setPositiveButton(String text, View.OnClickListener listener) {
        hasPositive = true;
        positiveText = TextUtils.isEmpty(text) ? "确定" : text;
        positiveListener = listener;
        dialog = null;
        return this;
    }

    public AlertDialogBuilder setNegativeButton(String text, View.OnClickListener listener) {
        hasNegative = true;
        negativeText = TextUtils.isEmpty(text) ? "取消" : text;
        negativeListener = listener;
        dialog = null;
        return this;
    }

    /**
     * Shows the dialog; the same dialog is shown again until a setting changes.
     */
    public void show() {
        if (dialog == null) {
            dialog = create();
        }
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    private AlertDialog create() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        if (hasPositive || !hasNegative) {
            builder.setPositiveButton(hasPositive ? positiveText : "确定", clickListener(positiveListener));
        }
        if (hasNegative) {
            builder.setNegativeButton(negativeText, clickListener(negativeListener));
        }
        return builder.create();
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

/*
 * Takes a real name and an id card number, checks that neither is empty, and submits them through
 * AuthManager.submitAuth, whose callbacks drive a loading dialog and the outcome. Like the login
 * screen, the activity listens to both the submit button and the back button and tells them apart
 * by view id.
 */
package cn.aldenix.nsfwptapp.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.aldenix.nsfwptapp.R;
import cn.aldenix.nsfwptapp.callback.titlebar.TitleBarCallback;
import cn.aldenix.nsfwptapp.util.AuthManager;
import cn.aldenix.nsfwptapp.util.RealNamePrefs;
import cn.aldenix.nsfwptapp.util.ToastUtils;

/**
 * 实名认证: name and id card go to the backend through AuthManager, which on success stores them and
 * marks the user verified; then a real-name step of 1 becomes 2 for the web page that asked.
 */
public class RealNameAuthInputActivity extends BaseActivity implements View.OnClickListener, TitleBarCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realname_auth_input);
        initTitleBar(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The back button shares this listener, so it is handled before any field is read.
        if (v.getId() == R.id.goback) {
            finish();
            return;
        }
        // Both fields are trimmed, so input that is only spaces counts as empty.
        String name = ((EditText) findViewById(R.id.edit_name)).getText().toString().trim();
        String idCard = ((EditText) findViewById(R.id.edit_idcard)).getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show(this, "请输入真实姓名");
        } else if (TextUtils.isEmpty(idCard)) {
            ToastUtils.show(this, "请输入身份证号码");
        } else {
            // The loading dialog is tied to the request, because onStart shows it and onFinish
            // closes it. A failure keeps the screen open with the backend's message.
            AuthManager.getInstance().submitAuth(this, name, idCard, new AuthManager.AuthStateCallbacks() {
                @Override
                public void onStart() {
                    showLoading();
                }

                @Override
                public void onFinish() {
                    dismissLoading();
                }

                @Override
                public void onSuccess() {
                    // Only step 1 moves on to 2, so any other stored step, e.g. 0 or 3, stays as
                    // it is after a successful check.
                    if (RealNamePrefs.getInstance().getAuthStep(RealNameAuthInputActivity.this) == 1) {
                        RealNamePrefs.getInstance().setAuthStep(RealNameAuthInputActivity.this, 2);
                    }
                    ToastUtils.show(RealNameAuthInputActivity.this, "实名认证成功");
                    finish();
                }

                @Override
                public void onFail(String msg) {
                    ToastUtils.show(RealNameAuthInputActivity.this, msg);
                }
            });
        }
    }

    @Override
    public void setTitle(TextView title) {
        title.setText("实名认证");
    }

    @Override
    public void setLeft(View left) {
        // The back button goes through onClick, which closes the screen when it sees the goback
        // id.
        left.setOnClickListener(this);
    }

    @Override
    public void setRight(View right) {
        // Both right-side buttons are hidden, because this form offers no action there.
        right.setVisibility(View.GONE);
    }

    @Override
    public void setRight1(View right1) {
        right1.setVisibility(View.GONE);
    }
}

/*
 * Collects a phone number and password, checks that neither is empty, and passes them to
 * LoginHelper.login, whose callback decides what happens next. The activity is the click listener
 * for both the login button and the title bar's back button, so onClick tells the two apart by
 * view id.
 */
package cn.aldenix.nsfwptapp.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.aldenix.nsfwptapp.R;
import cn.aldenix.nsfwptapp.callback.titlebar.TitleBarCallback;
import cn.aldenix.nsfwptapp.util.LoginHelper;
import cn.aldenix.nsfwptapp.util.ToastUtils;

/**
 * 登录: cellphone and password. On success the session is stored and this screen closes, so the
 * screen that asked for the login is back.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, TitleBarCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initTitleBar(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The back button shares this listener, so it is checked first, before the fields are
        // read.
        if (v.getId() == R.id.goback) {
            finish();
            return;
        }
        // The phone number is trimmed but the password is not, so spaces typed in a password stay
        // part of it.
        String cellphone = ((EditText) findViewById(R.id.edit_cellphone)).getText().toString().trim();
        String password = ((EditText) findViewById(R.id.edit_password)).getText().toString();
        if (TextUtils.isEmpty(cellphone)) {
            ToastUtils.show(this, "请输入手机号");
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.show(this, "请输入密码");
        } else {
            // On success the screen shows a toast and closes. onRetry and onError only show a
            // toast and keep the screen open, so the user can try again with the same input.
            LoginHelper.login(this, cellphone, password, false, true, new LoginHelper.ApiCallback() {
                @Override
                protected void onSuccess() {
                    ToastUtils.show(LoginActivity.this, "登录成功");
                    finish();
                }

                @Override
                protected void onRetry() {
                    ToastUtils.show(LoginActivity.this, "网络异常，请稍后重试");
                }

                @Override
                public void onError(String msg) {
                    ToastUtils.show(LoginActivity.this, msg);
                }
            });
        }
    }

    @Override
    public void setTitle(TextView title) {
        title.setText("登录");
    }

    @Override
    public void setLeft(View left) {
        // The back button goes through onClick, which closes the screen when it sees the goback
        // id.
        left.setOnClickListener(this);
    }

    @Override
    public void setRight(View right) {
        // Both right-side buttons are hidden, because login offers no action there.
        right.setVisibility(View.GONE);
    }

    @Override
    public void setRight1(View right1) {
        right1.setVisibility(View.GONE);
    }
}

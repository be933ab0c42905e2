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
public class LoginActivity extends BaseActivity implements TitleBarCallback {
    private EditText etCellphone;
    private EditText etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initTitleBar(this);
        etCellphone = (EditText) findViewById(R.id.edit_cellphone);
        etPassword = (EditText) findViewById(R.id.edit_password);
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        String cellphone = etCellphone.getText().toString().trim();
        String password = etPassword.getText().toString();
        if (TextUtils.isEmpty(cellphone)) {
            ToastUtils.show(this, "请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(this, "请输入密码");
            return;
        }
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

    @Override
    public void setTitle(TextView title) {
        title.setText("登录");
    }

    @Override
    public void setLeft(View left) {
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void setRight(View right) {
    }

    @Override
    public void setRight1(View right1) {
    }
}

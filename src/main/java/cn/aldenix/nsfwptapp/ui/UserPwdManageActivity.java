/*
 * Lets the user change the password: on submit it checks that all three fields are filled and that
 * the new password matches its confirmation, then posts the old and new passwords to the backend.
 * Success toasts and closes the screen; a failure toasts the message HttpRequest passes to
 * onResult. The activity tags the request, so onDestroy cancels any answer still pending.
 */
package cn.aldenix.nsfwptapp.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.aldenix.nsfwptapp.R;
import cn.aldenix.nsfwptapp.callback.titlebar.TitleBarCallback;
import cn.aldenix.nsfwptapp.config.ServerUrls;
import cn.aldenix.nsfwptapp.model.ResultT;
import cn.aldenix.nsfwptapp.util.HttpRequest;
import cn.aldenix.nsfwptapp.util.TaskCallback;
import cn.aldenix.nsfwptapp.util.ToastUtils;

import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

/**
 * 密码管理: old password, new password and its confirmation; the backend checks the old one.
 */
public class UserPwdManageActivity extends BaseActivity implements View.OnClickListener, TitleBarCallback {

    public static void start(Context context) {
        context.startActivity(new Intent(context, UserPwdManageActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_pwd_manage);
        initTitleBar(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    private String text(int id) {
        // Returns the raw field text, untrimmed, so a field holding only spaces counts as filled.
        return ((EditText) findViewById(id)).getText().toString();
    }

    @Override
    public void onClick(View v) {
        // Only a click from R.id.goback closes the screen; a click from any other view with this
        // listener, such as btn_submit, runs the submit path below.
        if (v.getId() == R.id.goback) {
            finish();
            return;
        }
        String oldPassword = text(R.id.edit_old_password);
        String newPassword = text(R.id.edit_new_password);
        String confirm = text(R.id.edit_confirm_password);
        if (oldPassword.isEmpty() || newPassword.isEmpty() || confirm.isEmpty()) {
            ToastUtils.show(this, "请填写完整");
            return;
        }
        // The confirmation is only compared here; it is never sent to the server.
        if (!newPassword.equals(confirm)) {
            ToastUtils.show(this, "两次输入的新密码不一致");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("oldPassword", oldPassword);
        params.put("newPassword", newPassword);
        HttpRequest.request(this, ServerUrls.getInstance().changePasswordUrl(), params, new TaskCallback<ResultT<JsonElement>>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(ResultT<JsonElement> result) {
                ToastUtils.show(UserPwdManageActivity.this, "密码修改成功");
                // finish does not destroy the activity at once, so the onFinish that HttpRequest
                // calls right after this still dismisses the loading dialog.
                finish();
            }

            @Override
            public void onResult(boolean success, int code, String msg) {
                // Reached only on failure: a non-zero resultCode with the server's message, or a
                // network or parse error with the generic text.
                ToastUtils.show(UserPwdManageActivity.this, msg);
            }

            @Override
            public void onFinish() {
                dismissLoading();
            }
        });
    }

    @Override
    protected void onDestroy() {
        HttpRequest.cancel(this);
        super.onDestroy();
    }

    @Override
    public void setTitle(TextView title) {
        title.setText("密码管理");
    }

    @Override
    public void setLeft(View left) {
        left.setOnClickListener(this);
    }

    @Override
    public void setRight(View right) {
        right.setVisibility(View.GONE);
    }

    @Override
    public void setRight1(View right1) {
        right1.setVisibility(View.GONE);
    }
}

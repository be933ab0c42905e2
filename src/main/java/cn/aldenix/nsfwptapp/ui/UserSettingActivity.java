/*
 * Shows the settings screen: the account-security row opens AccountSecurityActivity, the about row
 * opens AboutActivity, and the title bar's left view closes the screen. All three share one click
 * handler that tells them apart by view id.
 */
package cn.aldenix.nsfwptapp.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.aldenix.nsfwptapp.R;
import cn.aldenix.nsfwptapp.callback.titlebar.TitleBarCallback;

/**
 * 设置: entries to 账号安全设置 and 关于.
 */
public class UserSettingActivity extends BaseActivity implements View.OnClickListener, TitleBarCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting);
        initTitleBar(this);
        findViewById(R.id.view_account_security).setOnClickListener(this);
        findViewById(R.id.view_about).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_account_security) {
            AccountSecurityActivity.start(this);
        } else if (v.getId() == R.id.view_about) {
            AboutActivity.start(this);
        } else {
            // Any view without one of the two row ids lands here; in this class that is the left
            // view wired up in setLeft.
            finish();
        }
    }

    @Override
    public void setTitle(TextView title) {
        title.setText("设置");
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

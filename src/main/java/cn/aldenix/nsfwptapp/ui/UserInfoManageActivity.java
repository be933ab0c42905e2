/*
 * Shows the logged-in user's nickname, cellphone and avatar as stored in AppContext properties;
 * the only action is the back button, which closes the screen.
 */
package cn.aldenix.nsfwptapp.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.aldenix.nsfwptapp.AppContext;
import cn.aldenix.nsfwptapp.R;
import cn.aldenix.nsfwptapp.callback.titlebar.TitleBarCallback;
import cn.aldenix.nsfwptapp.util.ImageLoader;

/**
 * 个人信息: the stored nickname, cellphone and avatar.
 */
public class UserInfoManageActivity extends BaseActivity implements View.OnClickListener, TitleBarCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_manage);
        initTitleBar(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read in onResume, not onCreate, so the fields are refilled each time the screen comes
        // back to the front and pick up values stored meanwhile.
        AppContext ac = AppContext.getInstance();
        ((TextView) findViewById(R.id.text_nickname)).setText(ac.getProperty("user.nickname"));
        ((TextView) findViewById(R.id.text_phone)).setText(ac.getProperty("user.cellphone"));
        // The default-avatar drawable is passed to ImageLoader together with the stored avatar
        // address.
        ImageLoader.getInstance().display(this, ac.getProperty("user.avatar"), R.drawable.icon_default_avatar,
                (ImageView) findViewById(R.id.img_avatar));
    }

    @Override
    public void onClick(View v) {
        // setLeft is the only place this listener is attached.
        finish();
    }

    @Override
    public void setTitle(TextView title) {
        title.setText("个人信息");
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

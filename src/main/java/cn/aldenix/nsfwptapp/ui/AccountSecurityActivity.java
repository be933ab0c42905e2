/*
 * Lets the user check real-name status and manage the password and QQ/WeChat account links.
 * onResume redraws every row from state saved in AppContext; a link row's selected flag means
 * bound, so a tap either starts OAuth through UMShareAPI or deletes it. Both paths end in
 * authListener, which reads platformType, set just before the call, to choose the platform name
 * and openid; bindAccount then tells the server. On success the row and the saved state are
 * updated together. Activity results must reach UMShareAPI for the OAuth callbacks to arrive.
 */
package cn.aldenix.nsfwptapp.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.aldenix.nsfwptapp.AppContext;
import cn.aldenix.nsfwptapp.R;
import cn.aldenix.nsfwptapp.callback.titlebar.TitleBarCallback;
import cn.aldenix.nsfwptapp.util.LoginHelper;
import cn.aldenix.nsfwptapp.util.ToastUtils;
import cn.aldenix.nsfwptapp.util.click.FastClickGuard;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * 账户安全设置页面
 */
public class AccountSecurityActivity extends BaseActivity implements TitleBarCallback {
    /**
     * Bound by ButterKnife.bind in onCreate; the arrow is hidden once the user is verified.
     */
    @BindView(R.id.arrow_realname)
    View arrowRealName;
    @BindView(R.id.text_realname)
    TextView tvRealName;
    @BindView(R.id.text_qqbind)
    TextView tvQqBind;
    @BindView(R.id.text_wxbind)
    TextView tvWxBind;

    /**
     * Set just before each OAuth call and read when its callbacks arrive; a later tap overwrites
     * it, so only the latest request is mapped correctly. Value 2 appears only in onError's choice
     * of message.
     */
    private int platformType;// 0:qq,1:wx,2:sina

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_security);
        ButterKnife.bind(this);

        initTitleBar(this);
    }

    /**
     * Runs from onResume, so returning from the verification or password pages shows current
     * state.
     */
    private void refreshBindStatus() {
        AppContext appContext = AppContext.getInstance();
        // 绑定QQ
        updateQqBindView(appContext.getAuthState_QQ());
        // 绑定微信
        updateWxBindView(appContext.getAuthState_WX());

        // 实名认证
        if (appContext.getUserAuthStatus()) {// 已实名认证
            String realName = AppContext.getInstance().getProperty("user_auth_name");
            String idCard = AppContext.getInstance().getProperty("user_auth_idcard");
            // showRealName throws on a null name or id card, on an empty name, or on an id card
            // shorter than four characters; any such failure falls back to the plain 已实名 text.
            try {
                showRealName(realName, idCard);
            } catch (Exception ex) {
                tvRealName.setText("已实名");
            }
            // The arrow is hidden because tapping a verified entry does nothing (see
            // onRealAuthClick).
            arrowRealName.setVisibility(View.INVISIBLE);
        } else {// 立即认证
            tvRealName.setText("立即认证");
        }
    }

    // 实名认证
    @OnClick(R.id.view_realname)
    public void onRealAuthClick(View view) {
        if (FastClickGuard.isFastClick(view.getId())) {
            return;
        }
        // Verified users get no action here.
        if (AppContext.getInstance().getUserAuthStatus()) {

        } else {
            startActivity(new Intent(this, RealNameAuthInputActivity.class));
        }
    }

    // 密码管理
    @OnClick(R.id.view_password)
    public void onPwdManagerClick(View view) {
        if (FastClickGuard.isFastClick(view.getId())) {
            return;
        }
        UserPwdManageActivity.start(this);
    }

    // QQ绑定
    @OnClick(R.id.view_qq_bind)
    public void onQqBindClick(View view) {
        if (FastClickGuard.isFastClick(view.getId())) {
            return;
        }
        // Selected means bound (see updateQqBindView), so this tap unbinds; the loading view then
        // comes from authListener.onStart.
        if (tvQqBind.isSelected()) {
            platformType = 0;
            UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.QQ.toSnsPlatform().mPlatform, authListener);
        } else {
            platformType = 0;
            showLoading();
            UMShareAPI.get(this).doOauthVerify(this, SHARE_MEDIA.QQ.toSnsPlatform().mPlatform, authListener);
        }
    }

    // 微信绑定
    @OnClick(R.id.view_wx_bind)
    public void onWxBindClick(View view) {
        if (FastClickGuard.isFastClick(view.getId())) {
            return;
        }
        // Same flow as the QQ row, with platformType 1.
        if (tvWxBind.isSelected()) {
            platformType = 1;
            UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.WEIXIN.toSnsPlatform().mPlatform, authListener);
        } else {
            platformType = 1;
            showLoading();
            UMShareAPI.get(this).doOauthVerify(this, SHARE_MEDIA.WEIXIN.toSnsPlatform().mPlatform, authListener);
        }
    }

    /**
     * openid is null when unbinding, and platformName is "qq" or "wechat".
     */
    private void bindAccount(String openid, String platformName, final boolean bind) {
        // The server call reports through ApiCallback: onStart and onFinish drive the loading
        // view, and on success platformType chooses which row and saved flag to set to bind.
        LoginHelper.getInstance(this).bindThirdAccount(platformName, openid, bind, new LoginHelper.ApiCallback() {
            @Override
            protected void onStart() {
                showLoading();
            }

            @Override
            protected void onFinish() {
                dismissLoading();
            }

            @Override
            protected void onSuccess() {
                ToastUtils.show(AccountSecurityActivity.this, bind ? "绑定成功!" : "解绑成功!");
                AppContext appContext = AppContext.getInstance();
                // A platformType other than 0 or 1 still shows the success toast but updates
                // nothing.
                switch (platformType) {
                    case 0:
                        updateQqBindView(bind);
                        appContext.saveAuthState_QQ(bind);
                        break;
                    case 1:
                        updateWxBindView(bind);
                        appContext.saveAuthState_WX(bind);
                        break;
                }
            }

            @Override
            public void onError(String errorMessage) {
                super.onError(errorMessage);
                ToastUtils.show(AccountSecurityActivity.this, errorMessage);
            }
        });
    }

    /**
     * The selected state set here is what onWxBindClick reads to choose between bind and unbind.
     */
    private void updateWxBindView(boolean bind) {
        if (bind) {
            tvWxBind.setText("解绑");
            tvWxBind.setSelected(true);
        } else {
            tvWxBind.setText("未绑定");
            tvWxBind.setSelected(false);
        }
    }

    private void updateQqBindView(boolean bind) {
        if (bind) {
            tvQqBind.setText("解绑");
            tvQqBind.setSelected(true);
        } else {
            tvQqBind.setText("未绑定");
            tvQqBind.setSelected(false);
        }
    }

    /**
     * Shared by the bind and unbind calls; the SDK's isAuthorize state after completion tells
     * which one finished.
     */
    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            showLoading();
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            dismissLoading();
            // Example: tapping a bound WeChat row sets platformType 1 and calls deleteOauth; on
            // completion isAuthorize is false, so openId stays null and bindAccount(null,
            // "wechat", false) runs, ending in 解绑成功 and saveAuthState_WX(false).
            if (platform != null && !TextUtils.isEmpty(platform.toString())) {
                boolean isAuthorize = UMShareAPI.get(AccountSecurityActivity.this).isAuthorize(AccountSecurityActivity.this, platform);
                String openId = null;
                String platformName = null;
                switch (platformType) {
                    case 0:
                        platformName = "qq";
                        if (isAuthorize) openId = data.get("openid");
                        break;
                    case 1:
                        platformName = "wechat";
                        if (isAuthorize) openId = data.get("openid");
                        break;
                }
                bindAccount(openId, platformName, isAuthorize);
            } else {
                ToastUtils.show(AccountSecurityActivity.this, "授权失败!");
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable exp) {
            dismissLoading();
            String error = exp.getMessage();
            // A message containing "2008" becomes a prompt to install the client for the current
            // platformType; any other type leaves the raw message as the toast.
            if (TextUtils.isEmpty(error)) {
                ToastUtils.show(AccountSecurityActivity.this, "授权失败");
            } else if (error.contains("2008")) {
                switch (platformType) {
                    case 0:
                        error = "请先安装QQ客户端";
                        break;
                    case 1:
                        error = "请先安装微信客户端";
                        break;
                    case 2:
                        error = "请先安装微博客户端";
                        break;
                }
                ToastUtils.show(AccountSecurityActivity.this, error);
            } else {
                ToastUtils.show(AccountSecurityActivity.this, "授权失败：" + error);
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            dismissLoading();
            ToastUtils.show(AccountSecurityActivity.this, "您取消了授权");
        }
    };

    /**
     * Masks all but the last character of the name, so a three-character name becomes two stars
     * plus its last character. The id card keeps its first and last four characters, with ten
     * stars between for 18 characters, keeping length 18, and seven stars otherwise, so a
     * 15-character number stays 15 long.
     */
    private void showRealName(String name, String idCard) {
        String namePrefix = "", idCardPrefix;

        // 姓名替换
        for (int i = 0; i < name.length() - 1; i++) {
            namePrefix += "*";
        }
        name = namePrefix + name.substring(name.length() - 1);

        // 身份证号码替换
        if (idCard.length() == 18) {
            idCardPrefix = "**********";
        } else {
            idCardPrefix = "*******";
        }

        // Needs at least four characters; shorter input throws and is caught in refreshBindStatus.
        idCard = idCard.substring(0, 4) + idCardPrefix + idCard.substring(idCard.length() - 4, idCard.length());

        tvRealName.setText(name + "  " + idCard);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshBindStatus();
        // Hides any loading view still showing from before the user left for an OAuth app.
        dismissLoading();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // UMShareAPI needs this result to finish the OAuth flow and call authListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, AccountSecurityActivity.class));
    }

    @Override
    public void setTitle(TextView title) {
        title.setText("账号安全设置");
    }

    @Override
    public void setRight(View right) {

    }
    @Override
    public void setRight1(View right1) { }

    @Override
    public void setLeft(View left) {
        // The back button only finishes this page.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

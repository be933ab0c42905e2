/*
 * Shows the About screen: a fixed version label, a title bar titled 关于 whose left button closes
 * the page, and four entries that open the feature introduction, help, the guide pages and the
 * user agreement. Each click first passes FastClickGuard, then a switch on the view id picks the
 * target.
 */
package cn.aldenix.nsfwptapp.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.aldenix.nsfwptapp.R;
import cn.aldenix.nsfwptapp.config.ServerUrls;
import cn.aldenix.nsfwptapp.callback.titlebar.TitleBarCallback;
import cn.aldenix.nsfwptapp.util.click.FastClickGuard;

/**
 * 关于页面
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener,TitleBarCallback {

    /**
     * Filled by ButterKnife.bind in onCreate, which must follow setContentView so the view exists.
     */
    @BindView(R.id.text_version)
    TextView tvVersion;


    public static void start(Context activity) {
        activity.startActivity(new Intent(activity, AboutActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ButterKnife.bind(this);

        initTitleBar(this);
        // The version shown is a fixed string, not read from the installed package.
        tvVersion.setText("税企通Android版2.6.7");

    }

    @OnClick({R.id.about_layout_features, R.id.about_layout_help, R.id.about_layout_welcome,R.id.view_privacy})
    @Override
    public void onClick(View view) {
        // Repeated taps on the same view within FastClickGuard's window are ignored.
        if (FastClickGuard.isFastClick(view.getId())) {
            return;
        }

        switch (view.getId()) {
            case R.id.about_layout_features://功能介绍
                CurrencyWebViewActivity.start(AboutActivity.this, "https://www.company.example/functionIntroduction/index.jhtml", "功能介绍", true, false);
                break;
            case R.id.about_layout_help://帮助
                CurrencyWebViewActivity.start(AboutActivity.this, "https://www.company.example/sqtHelpIndex/index.jhtml", "帮助", true, false);
                break;
            case R.id.about_layout_welcome://欢迎页
                Intent intent=new Intent(this,GuidePageActivity.class);
                intent.putExtra("isAbout","test");
                startActivity(intent);
                break;
            case R.id.view_privacy:
                // The agreement page is on the configured server, so its address follows
                // ServerUrls.serverUrl; this start overload takes only address and title.
                CurrencyWebViewActivity.start(AboutActivity.this,ServerUrls.serverUrl+"/views/user-agreement.html","用户使用协议与隐私政策");
                break;
        }
    }

    @Override
    public void setTitle(TextView title) {
        title.setText("关于");
    }

    /**
     * The right-hand slots get no content and no listener.
     */
    @Override
    public void setRight(View right) {

    }
    @Override
    public void setRight1(View right1) { }
    @Override
    public void setLeft(View left) {
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

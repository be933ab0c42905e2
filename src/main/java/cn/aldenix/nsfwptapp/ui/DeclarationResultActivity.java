/*
 * Shows a result screen from intent extras: flag picks a success or error icon, title, taxName and
 * detailInfo fill text views, and msg is rendered as HTML. The return button shows only when
 * isPayMent is true, and the taxpayer name line is hidden when taxpayerName is empty. Either
 * button simply closes the screen. onCreate finds the views before reading extras because
 * bindIntentData writes to them.
 */
package cn.aldenix.nsfwptapp.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.aldenix.nsfwptapp.R;

public class DeclarationResultActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iconView;
    private TextView infoView;
    private TextView taxNameView;
    private TextView msgView;
    private TextView detailInfoView;
    private TextView taxpayerNameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_declare_result);
        findViews();
        bindIntentData();
    }

    private void bindIntentData() {

        // A missing flag extra counts as false, so the error icon is shown.
        boolean flag = this.getIntent().getBooleanExtra("flag", false);
        String title = this.getIntent().getStringExtra("title");
        String taxName = this.getIntent().getStringExtra("taxName");
        String msg = this.getIntent().getStringExtra("msg");
        String detailInfo = this.getIntent().getStringExtra("detailInfo");

        iconView.setImageResource(flag ? R.drawable.icon_declare_right : R.drawable.icon_declare_error);
        infoView.setText(title);
        taxNameView.setText(taxName);
        detailInfoView.setText(detailInfo);
        // Html.fromHtml renders markup in msg, so it can carry formatting that plain setText would
        // show as tags.
        msgView.setText(Html.fromHtml(msg));

        // Defaults to false, so callers that do not set isPayMent get no return button.
        boolean isFromPayMent = this.getIntent().getBooleanExtra("isPayMent", false);
        if (!isFromPayMent) {
            findViewById(R.id.btn_return).setVisibility(View.GONE);
        }

        String taxpayerName = this.getIntent().getStringExtra("taxpayerName");
        // TextUtils.isEmpty treats null and empty alike, so a missing extra hides the line instead
        // of showing a blank one.
        if (!TextUtils.isEmpty(taxpayerName)) {
            taxpayerNameView.setText(taxpayerName);
        } else {
            taxpayerNameView.setVisibility(View.GONE);
        }
    }

    private void findViews() {
        iconView = (ImageView) findViewById(R.id.img_icon);
        infoView = (TextView) findViewById(R.id.text_info);
        taxNameView = (TextView) findViewById(R.id.text_taxName);
        taxpayerNameView = (TextView) findViewById(R.id.text_nsrmc);
        msgView = (TextView) findViewById(R.id.text_msg);
        detailInfoView = (TextView) findViewById(R.id.text_detailInfo);

        // Both buttons get listeners here even though btn_return may be hidden right after;
        // onClick finishes the activity for either.
        findViewById(R.id.goback).setOnClickListener(this);
        findViewById(R.id.btn_return).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goback:
                finish();
                break;
            case R.id.btn_return:
                finish();
                break;
        }
    }

}

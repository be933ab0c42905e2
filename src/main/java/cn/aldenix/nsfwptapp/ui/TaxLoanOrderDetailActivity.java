/*
 * Shows one loan application fetched by its number and lets the user cancel it while it is in the
 * applied state. onCreate builds the views and then calls loadDetail, which reads the "spdh" extra
 * set by the list screen, fills the labels from the server reply and decides whether the cancel
 * button appears. The cancel button opens a confirmation dialog, and then cancelApplication posts
 * the stored orderNo with action "2". On success it hides the button again. As on the list screen,
 * the user's nickname, phone and avatar come from AppContext properties.
 */
package cn.aldenix.nsfwptapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.aldenix.nsfwptapp.AppContext;
import cn.aldenix.nsfwptapp.R;
import cn.aldenix.nsfwptapp.callback.titlebar.TitleBarCallback;
import cn.aldenix.nsfwptapp.config.ServerUrls;
import cn.aldenix.nsfwptapp.model.ResultT;
import cn.aldenix.nsfwptapp.model.TaxLoanOrderDetail;
import cn.aldenix.nsfwptapp.util.AlertDialogBuilder;
import cn.aldenix.nsfwptapp.util.DialogHelper;
import cn.aldenix.nsfwptapp.util.HttpRequest;
import cn.aldenix.nsfwptapp.util.ImageLoader;
import cn.aldenix.nsfwptapp.util.TaskCallback;
import cn.aldenix.nsfwptapp.util.ToastUtils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 贷款申请详情
 *
 */
public class TaxLoanOrderDetailActivity extends BaseActivity implements View.OnClickListener,
        TitleBarCallback {
    private TextView nameView;
    private TextView phoneView;
    private TextView enterpriseView;
    private TextView spdhView;
    private TextView rzlxView;
    private TextView rzjeView;
    private TextView dkqxView;
    private TextView qwdzrqView;
    private TextView jkytView;
    private TextView sqsjView;
    private TextView lxdhView;
    private ImageView avatarView;
    private Button cancelButton;
    /**
     * Filled only from a successful detail reply. The cancel button stays hidden until that same
     * reply shows it, so cancelApplication always has a number to send.
     */
    private String orderNo;
    /**
     * Created in initViews, which onCreate runs before loadDetail, so the request callbacks always
     * find it set.
     */
    private DialogHelper dialogHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taxloan_orderdetial);
        initTitleBar(this);
        // initViews must come first, because the loadDetail callbacks write into the view fields
        // and use dialogHelper.
        initViews();
        loadDetail();
    }

    /**
     * Reads the intent on each call, so a retry from the error dialog asks again for the same
     * application. The "spdh" extra is sent under the key "bh".
     */
    private void loadDetail() {
        Intent intent = getIntent();
        String spdh = intent.getStringExtra("spdh");
        String url = ServerUrls.getInstance().getTaxLoanDetailUrl();
        Map<String, String> params = new HashMap<String, String>();
        params.put("bh", spdh);
        HttpRequest.request(this, url, params, new TaskCallback<ResultT<TaxLoanOrderDetail>>() {
            @Override
            public void onStart() {
                super.onStart();
                dialogHelper.showLoading();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dialogHelper.hideLoading();
            }

            @Override
            public void onSuccess(ResultT<TaxLoanOrderDetail> result) {
                // Expects resultData to be present, with rzje holding an integer string and action
                // set, because every field is used without a null check.
                TaxLoanOrderDetail detail = result.getResultData();
                enterpriseView.setText(detail.getNsrmc());
                orderNo = detail.getBh();
                spdhView.setText(detail.getBh());
                rzlxView.setText(detail.getRzlx());
                String rzje = detail.getRzje();
                // 金额按千位分组显示
                DecimalFormat format = new DecimalFormat("###,###,###,###,###");
                // Long.parseLong throws NumberFormatException when rzje is not a plain integer.
                Long amount = Long.parseLong(rzje);
                // For rzje "1500000" the pattern groups digits in threes, so the label reads
                // "1,500,000元".
                rzjeView.setText(format.format(amount)
                        + "元");
                // The term is shown in months: a dkqx of "12" reads "12个月".
                dkqxView.setText(detail.getDkqx() + "个月");
                qwdzrqView.setText(detail.getQwdzrq());
                jkytView.setText(detail.getJkyt());
                lxdhView.setText(detail.getLxdh());
                sqsjView.setText("申请时间 " + detail.getSqsj());
                String action = detail.getAction();
                // Only an action text containing "已申请" offers cancellation. Any other state hides
                // the button, including when a later reload returns a new state.
                if (action.contains("已申请")) {
                    cancelButton.setVisibility(View.VISIBLE);
                } else {
                    cancelButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Confirming the error dialog reruns loadDetail. The loading dialog is shown again
                // through onStart.
                dialogHelper.showMessage(errorMsg, new DialogHelper.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        loadDetail();
                    }
                });
            }

            @Override
            public void onFailure(int failureCode, String msg) {
                dialogHelper.showMessage(msg, new DialogHelper.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        loadDetail();
                    }
                });
            }
        });
    }

    private void initViews() {
        dialogHelper = new DialogHelper(this);
        nameView = (TextView) findViewById(R.id.text_name);
        phoneView = (TextView) findViewById(R.id.text_phone);
        enterpriseView = (TextView) findViewById(R.id.text_enterprise);
        rzlxView = (TextView) findViewById(R.id.text_rzlx);
        rzjeView = (TextView) findViewById(R.id.text_rzje);
        dkqxView = (TextView) findViewById(R.id.text_dkqx);
        spdhView = (TextView) findViewById(R.id.text_spdh);
        qwdzrqView = (TextView) findViewById(R.id.text_qwdzrq);
        jkytView = (TextView) findViewById(R.id.text_jkyt);
        lxdhView = (TextView) findViewById(R.id.text_lxdh);
        sqsjView = (TextView) findViewById(R.id.text_sqsj);
        avatarView = (ImageView) findViewById(R.id.img_usericon);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        // Hidden at start; only a successful loadDetail reply can make it visible.
        cancelButton.setVisibility(View.GONE);
        AppContext appContext = AppContext.getInstance();
        nameView.setText(appContext.getProperty("user.nickname"));
        phoneView.setText(appContext.getProperty("user.cellphone"));
        ImageLoader.getInstance().display(TaxLoanOrderDetailActivity.this, appContext.getProperty("user.avatar"), R.drawable.icon_sy_defaultuser,
                avatarView);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goback:
                finish();
                break;
            case R.id.btn_cancel:
                // Cancellation goes ahead only from the positive button of this confirmation
                // dialog; the negative button has no listener.
                new AlertDialogBuilder(this).builder().setTitle("提示")
                        .setMessage("请确认是否取消申请?")
                        .setPositiveButton(null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cancelApplication();
                            }
                        }).setNegativeButton(null, null).show();
                break;
        }
    }

    /**
     * Sends bh=orderNo and action "2" to the operate URL. It uses the base activity's showLoading
     * and dismissLoading rather than dialogHelper. On success the button is hidden so the cancel
     * is not offered again. On error or failure the button is shown again and the message appears
     * in a toast.
     */
    private void cancelApplication() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("bh", orderNo);
        params.put("action", "2");
        HttpRequest.request(this, ServerUrls.getInstance().getTaxLoanOperateUrl(), params, new TaskCallback<ResultT<Void>>() {
            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoading();
            }

            @Override
            public void onSuccess(ResultT<Void> result) {
                cancelButton.setVisibility(View.GONE);
                ToastUtils.show(TaxLoanOrderDetailActivity.this, "取消申请成功!");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                cancelButton.setVisibility(View.VISIBLE);
                ToastUtils.show(TaxLoanOrderDetailActivity.this, errorMsg);
            }

            @Override
            public void onFailure(int failureCode, String msg) {
                cancelButton.setVisibility(View.VISIBLE);
                ToastUtils.show(TaxLoanOrderDetailActivity.this, msg);
            }
        });
    }

    @Override
    public void setTitle(TextView title) {
        title.setText("税银互动");
    }

    @Override
    public void setLeft(View left) {
        left.setOnClickListener(TaxLoanOrderDetailActivity.this);
    }

    @Override
    public void setRight(View right) {
    }

    @Override
    public void setRight1(View right1) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the requests tied to this activity as it is destroyed.
        HttpRequest.cancel(this);
    }
}

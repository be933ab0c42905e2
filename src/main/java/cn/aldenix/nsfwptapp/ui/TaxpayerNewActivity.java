/*
 * Lets the user add an enterprise by entering a taxpayer number. The OK button starts disabled,
 * and a text watcher enables it only while the input is non-empty. Tapping it hides the soft
 * keyboard and calls submitTaxpayer. That method shows a "同步中..." loading indicator and posts the
 * number with action "add" to the taxpayer management URL. The success dialog's button finishes
 * the activity, while onResult shows the returned message and leaves the form open.
 */
package cn.aldenix.nsfwptapp.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.aldenix.nsfwptapp.R;
import cn.aldenix.nsfwptapp.callback.titlebar.TitleBarCallback;
import cn.aldenix.nsfwptapp.config.ServerUrls;
import cn.aldenix.nsfwptapp.model.ResultT;
import cn.aldenix.nsfwptapp.util.AlertDialogBuilder;
import cn.aldenix.nsfwptapp.util.HttpRequest;
import cn.aldenix.nsfwptapp.util.TaskCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 新增企业
 * <p>
 * TaxpayerNewActivity.java
 *
 */
public class TaxpayerNewActivity extends BaseActivity implements View.OnClickListener,
        TitleBarCallback {
    private EditText taxpayerInput;
    private Button okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taxpayer_new);
        initTitleBar(this);
        initViews();
    }

    private void initViews() {
        taxpayerInput = (EditText) findViewById(R.id.edit_taxpayer);
        okButton = (Button) findViewById(R.id.btn_ok);
        // Starts disabled because the input starts empty; the watcher below then keeps the button
        // in step with the text.
        okButton.setEnabled(false);
        okButton.setOnClickListener(this);
        taxpayerInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text, even spaces alone, enables the button, and submitTaxpayer
                // makes no further check.
                if (TextUtils.isEmpty(s)) {
                    okButton.setEnabled(false);
                } else {
                    okButton.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goback:
                finish();
                break;
            case R.id.btn_ok:
                // Any exception while hiding the keyboard is caught and ignored, so the submit
                // below still runs.
                try {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(taxpayerInput.getWindowToken(), 0);
                } catch (Exception e) {
                }
                submitTaxpayer();
                break;
        }
    }

    /**
     * The loading indicator is shown here, not in onStart, so each callback that ends the request
     * has to call dismissLoading itself; both overrides below do so.
     */
    private void submitTaxpayer() {
        String taxpayerNumber = taxpayerInput.getText().toString();
        showLoading("同步中...");
        Map<String, String> params = new HashMap<String, String>();
        // The number is sent exactly as typed, without trimming.
        params.put("taxpayerNumber", taxpayerNumber);
        params.put("action", "add");
        HttpRequest.request(this, ServerUrls.getInstance().getTaxpayerManageUrl(), params, new TaskCallback<ResultT<Void>>() {
            @Override
            public void onSuccess(ResultT<Void> result) {
                dismissLoading();
                try {
                    // Any exception while building or showing the dialog is swallowed. The
                    // activity finishes only when the user presses 确定.
                    new AlertDialogBuilder(TaxpayerNewActivity.this).builder().setMessage("新增成功")
                            .setTitle("提示")
                            .setPositiveButton("确定",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                        }
                                    })
                            .show();
                } catch (Exception e) {
                }
            }

            @Override
            public void onResult(boolean success, int resultCode, String message) {
                dismissLoading();
                try {
                    new AlertDialogBuilder(TaxpayerNewActivity.this).builder().setMessage(message)
                            .setTitle("提示")
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            })
                            .show();
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void setTitle(TextView title) {
        title.setText("新增企业");
    }

    @Override
    public void setLeft(View left) {
        left.setOnClickListener(TaxpayerNewActivity.this);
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

/*
 * Confirms a submitted loan application. It shows the default taxpayer's name, the serial number
 * and the formatted amount taken from the intent extras. The query button opens the order detail
 * for that serial number. The return button finishes this screen and TaxLoanDetailActivity.
 */
package cn.aldenix.nsfwptapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.aldenix.nsfwptapp.AppContext;
import cn.aldenix.nsfwptapp.R;
import cn.aldenix.nsfwptapp.util.ActivityStack;
import cn.aldenix.nsfwptapp.callback.titlebar.TitleBarCallback;

import java.text.DecimalFormat;

public class TaxLoanApplyResultActivity extends BaseActivity
    implements View.OnClickListener, TitleBarCallback {
  private TextView serialText;
  private TextView enterpriseText;
  private TextView amountText;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_taxloan_applyresult);
    initTitleBar(this);
    initViews();
  }

  private void initViews() {
    enterpriseText = ((TextView) this.findViewById(R.id.text_enterprise));
    serialText = ((TextView) this.findViewById(R.id.text_spdh));
    amountText = ((TextView) this.findViewById(R.id.text_rzje));
    this.findViewById(R.id.btn_return).setOnClickListener(this);
    this.findViewById(R.id.btn_query).setOnClickListener(this);
    String name = AppContext.getInstance().getDefaultTaxpayer().getTaxpayerName();
    enterpriseText.setText(name);
    Bundle bundle = getIntent().getExtras();
    // Without extras the screen closes, after the enterprise name has already been set.
    if (bundle == null) {
      finish();
      return;
    }
    serialText.setText(bundle.getString("spdh"));
    String amount = bundle.getString("rzje");
    // The grouping pattern inserts thousands separators, so "500000" is shown as "500,000元".
    DecimalFormat decimalFormat = new DecimalFormat("###,###,###,###,###");
    amountText.setText(decimalFormat.format(Long.parseLong(amount)) + "元");
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.goback:
        finish();
        break;
      case R.id.btn_query:
        // The serial number is passed on under the same "spdh" key it arrived with.
        startActivity(new Intent(this, TaxLoanOrderDetailActivity.class).putExtra("spdh",
            getIntent().getStringExtra("spdh")));
        break;
      case R.id.btn_return:
        // TaxLoanDetailActivity is removed from the activity stack as well, so returning skips
        // past it.
        ActivityStack.getInstance().finishActivity(TaxLoanDetailActivity.class);
        finish();
        break;
    }
  }

  @Override
  public void setTitle(TextView tvTitle) {
    tvTitle.setText("提交成功");
  }

  @Override
  public void setLeft(View leftBtn) {
    // Left-button clicks go through onClick.
    leftBtn.setOnClickListener(this);
  }

  @Override
  public void setRight(View rightBtn) {

  }

  @Override
  public void setRight1(View rightBtn) {

  }
}

/*
 * Collects a loan application form and posts it to the server. On success it opens the result
 * screen with the amount and the returned serial number. The upper limits for amount and term come
 * from intent extras. The chosen enterprise is read from AppContext in onResume each time the user
 * returns from the enterprise list. The submit button stays disabled until the agreement checkbox
 * is selected. Each field is checked in turn before submitLoan builds the request, and the first
 * failing field shows a toast and stops the submit.
 */
package cn.aldenix.nsfwptapp.ui;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.aldenix.nsfwptapp.AppContext;
import cn.aldenix.nsfwptapp.R;
import cn.aldenix.nsfwptapp.config.ServerUrls;
import cn.aldenix.nsfwptapp.model.DefaultEnterprise;
import cn.aldenix.nsfwptapp.model.ResultT;
import cn.aldenix.nsfwptapp.model.TaxLoanBhResult;
import cn.aldenix.nsfwptapp.util.AlertDialogBuilder;
import cn.aldenix.nsfwptapp.util.HttpRequest;
import cn.aldenix.nsfwptapp.util.TaskCallback;
import cn.aldenix.nsfwptapp.util.ToastUtils;
import cn.aldenix.nsfwptapp.callback.titlebar.TitleBarCallback;
import cn.aldenix.nsfwptapp.widget.CustomDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TaxLoanApplyActivity extends BaseActivity
    implements View.OnClickListener, TitleBarCallback {

  private TextView enterpriseText;
  private TextView dateText;
  private TextView purposeText;
  private TextView letterText;
  private EditText amountEdit;
  private EditText termEdit;
  private EditText phoneEdit;
  private CustomDialog purposeDialog;
  /**
   * Largest amount the user may enter, in units of ten thousand.
   */
  private int maxAmount;
  private int maxTerm;
  private ImageView checkImage;
  private Button submitButton;
  private AlertDialogBuilder noPermissionDialog;
  /**
   * Set when the enterprise list is opened, so onResume shows the no-permission dialog only when
   * the user has just come back from choosing.
   */
  private boolean pendingEnterpriseSelect = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_taxloan_apply);
    initTitleBar(this);
    // The "rzje" extra is a whole amount, so "3000000" gives a limit of 300.
    maxAmount = Integer.parseInt(getIntent().getStringExtra("rzje")) / 10000;
    // The "qx" extra carries a month suffix, which is stripped, so "12个月" gives 12.
    maxTerm = Integer.parseInt(getIntent().getStringExtra("qx").replace("个月", ""));
    initViews();
  }

  private void initViews() {
    enterpriseText = ((TextView) this.findViewById(R.id.text_enterprise));
    amountEdit = ((EditText) this.findViewById(R.id.edit_rzje));
    termEdit = ((EditText) this.findViewById(R.id.edit_dkqx));
    phoneEdit = ((EditText) this.findViewById(R.id.edit_lxdh));
    dateText = ((TextView) this.findViewById(R.id.text_qwdzrq));
    purposeText = ((TextView) this.findViewById(R.id.text_jkyt));
    letterText = ((TextView) this.findViewById(R.id.text_letter));
    checkImage = ((ImageView) this.findViewById(R.id.img_check));
    submitButton = ((Button) this.findViewById(R.id.btn_submit));
    submitButton.setOnClickListener(this);
    dateText.setOnClickListener(this);
    enterpriseText.setOnClickListener(this);
    purposeText.setOnClickListener(this);
    letterText.setOnClickListener(this);
    checkImage.setOnClickListener(this);
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
    String date = formatter.format(new Date());
    dateText.setText(date);
    letterText.setText(Html.fromHtml("已阅读并同意<font color='#1985C4'>《税银互动数据及预授信服务授权函》</font>"));
    termEdit.setHint("可贷款期限在1~" + maxTerm + "个月");
    amountEdit.setHint("可贷范围1-" + maxAmount + "万");
    final String[] options = new String[] {"流动资金周转", "购置或更新设备", "支持经验场所租金", "经营场所装修"};
    purposeDialog =
        new CustomDialog(this, options, new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The clicked view's id is used as an index into options, so it must lie between 0 and
            // 3.
            purposeText.setText(options[v.getId()]);
          }
        });
    // Submit starts disabled; only the img_check toggle turns it on or off.
    submitButton.setEnabled(false);
    submitButton.setBackgroundResource(R.drawable.white_btn_sel);
    String phoneNumber = AppContext.getInstance().getProperty("user.cellphone");
    if (!TextUtils.isEmpty(phoneNumber)) {
      phoneEdit.setText(phoneNumber);
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.goback:
        finish();
        break;
      case R.id.img_check:
        if (checkImage.isSelected()) {
          checkImage.setSelected(false);
          submitButton.setEnabled(false);
          submitButton.setBackgroundResource(R.drawable.white_btn_sel);
        } else {
          checkImage.setSelected(true);
          submitButton.setEnabled(true);
          submitButton.setBackgroundResource(R.drawable.main_btn);
        }
        break;
      case R.id.btn_submit:
        String enterpriseName = enterpriseText.getText().toString();
        // The placeholder text set in onResume counts as no selection.
        if (TextUtils.isEmpty(enterpriseName) || "请点击选择".equals(enterpriseName)) {
          ToastUtils.show(this, "请选择企业名称！");
          return;
        }
        String amountStr = amountEdit.getText().toString();
        if (TextUtils.isEmpty(amountStr)) {
          ToastUtils.show(this, "请填写您的融资金额！");
          return;
        }
        int amount = Integer.parseInt(amountStr);
        // The amount is entered in ten-thousands and must be from 1 to maxAmount.
        if (amount <= 0 || amount > maxAmount) {
          ToastUtils.show(this, "融资金额的可贷范围1-" + maxAmount + "万！");
          return;
        }
        String termStr = termEdit.getText().toString();
        if (TextUtils.isEmpty(termStr)) {
          ToastUtils.show(this, "请填写您的还款期限！");
          return;
        }
        int term = Integer.parseInt(termStr);
        if (term < 1 || term > maxTerm) {
          ToastUtils.show(this, "还款期限的可贷款期限在1~" + maxTerm + "个月");
          return;
        }

        String jkyt = purposeText.getText().toString();
        if (TextUtils.isEmpty(jkyt) || "请点击选择".equals(jkyt)) {
          ToastUtils.show(this, "请选择您的借款用途！");
          return;
        }
        String phone = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
          ToastUtils.show(this, "请填写您的联系电话！");
          return;
        }
        // The date needs no check here: it starts as today, and the picker only replaces it with
        // today or a later day.
        String date = dateText.getText().toString();

        submitLoan(amount, date, term, jkyt, phone);
        break;
      case R.id.text_enterprise:
        // The list screen changes the default taxpayer in AppContext, and onResume reads that
        // choice back.
        pendingEnterpriseSelect = true;
        startActivity(
            new Intent(this, TaxpayerBoundListActivity.class));
        break;
      case R.id.text_qwdzrq:
        showDatePicker();
        break;
      case R.id.text_jkyt:
        if (purposeDialog.isShowing()) {
          purposeDialog.dismiss();
        } else {
          purposeDialog.show();
        }
        break;
      case R.id.text_letter:
        CurrencyWebViewActivity.start(this,
            "https://www.taxservice.example/syhdsqsqh/index.jhtml", "授权函");
        break;
    }
  }

  /**
   * 提交贷款申请
   */
  private void submitLoan(int amount, String date, int term, String jkyt, String phone) {
    AppContext appContext = AppContext.getInstance();
    final String url = ServerUrls.getInstance().addSyhdOrderUrl();
    Map<String, String> params = new HashMap<>();
    params.put("nsrsbh", appContext.getDefaultTaxpayer().getTaxpayerNumber());
    params.put("sqrjs", appContext.getDefaultTaxpayer().getContactRoleDm());
    params.put("nsrmc", appContext.getDefaultTaxpayer().getTaxpayerName());
    // Appending "0000" turns ten-thousands into a whole amount, so 50 is sent as "500000".
    params.put("rzje", amount + "0000");
    params.put("bankid", getIntent().getStringExtra("id"));
    params.put("rzlx", getIntent().getStringExtra("dklx"));
    params.put("dkqx", term + "");
    params.put("qwdzrq", date);
    params.put("jkyt", jkyt);
    params.put("lxdh", phone);
    // The loading indicator is shown in onStart and removed in onFinish. Errors and failures both
    // appear in an alert, and the form stays open so the user can resubmit.
    HttpRequest.request(this, url, params, new TaskCallback<ResultT<TaxLoanBhResult>>() {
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
      public void onSuccess(ResultT<TaxLoanBhResult> response) {
        TaxLoanBhResult result = response.getResultData();
        // The result screen gets the same whole-amount string, which it formats for display,
        // together with the returned serial number as "spdh".
        startActivity(new Intent(TaxLoanApplyActivity.this, TaxLoanApplyResultActivity.class).putExtra("rzje",
            amount + "0000").putExtra("spdh", result.getBh()));

        finish();
      }

      @Override
      public void onError(int code, String error) {
        new AlertDialogBuilder(TaxLoanApplyActivity.this).builder().setTitle("提示").setMessage(error).show();
      }

      @Override
      public void onFailure(int code, String message) {
        new AlertDialogBuilder(TaxLoanApplyActivity.this).builder().setTitle("提示").setMessage(message).show();
      }
    });
  }

  private void showDatePicker() {
    Calendar calendar = Calendar.getInstance();
    android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(this,
        android.app.DatePickerDialog.THEME_HOLO_LIGHT,
        new android.app.DatePickerDialog.OnDateSetListener() {
          @Override
          public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // DatePicker months count from zero, so 1 is added before comparing with the calendar
            // month.
            if (!isNotBeforeToday(year, monthOfYear + 1, dayOfMonth)) {
              ToastUtils.show(TaxLoanApplyActivity.this, "不能选择以前的时间");
              return;
            }
            String month = padTwoDigits(monthOfYear + 1);
            String dayString = dayOfMonth + "";
            // Single-digit days are padded in the same way padTwoDigits pads the month, so 5
            // becomes "05".
            if (dayString.length() == 1) {
              dayString = "0" + dayOfMonth;
            }
            dateText.setText(year + "年" + month + "月" + dayString + "日");
          }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
        calendar.get(Calendar.DAY_OF_MONTH));
    dialog.show();
  }

  /**
   * Left-pads one-digit values with zero: 3 gives "03", while 11 stays "11".
   */
  private String padTwoDigits(int date) {
    String dateStr = date + "";
    if (dateStr.length() == 1) {
      dateStr = "0" + date;
    }
    return dateStr;
  }

  /**
   * Compares year, then month, then day against today's date, which is read by formatting now as
   * comma-separated fields. A later field is only checked when the earlier ones are equal.
   */
  private boolean isNotBeforeToday(int year, int month, int day) {
    try {
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy,MM,dd");
      String currDate = sdf.format(new Date());
      String[] arr = currDate.split(",");
      int yearToday = Integer.parseInt(arr[0]);
      int monthToday = Integer.parseInt(arr[1]);
      int dayToday = Integer.parseInt(arr[2]);
      if (year < yearToday) {
        return false;
      } else if (year > yearToday) {
        return true;
      } else if (month < monthToday) {
        return false;
      } else if (month > monthToday) {
        return true;
      } else if (day < dayToday) {
        return false;
      }
    } catch (Exception e) {
      // the date is accepted when today's date cannot be read
    }
    // Reaching this point means the date is today or later.
    return true;
  }

  @Override
  public void setTitle(TextView tvTitle) {
    tvTitle.setText("税银互动");
  }

  @Override
  public void setLeft(View leftBtn) {
    leftBtn.setOnClickListener(this);
  }

  @Override
  public void setRight(View rightBtn) {

  }

  @Override
  public void setRight1(View rightBtn) {

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Pending requests tied to this activity are cancelled, so no callback reaches the finished
    // screen.
    HttpRequest.cancel(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    DefaultEnterprise defaultEnterprise = AppContext.getInstance().getDefaultTaxpayer();
    // An enterprise whose contact role is empty or "4" is treated as not allowed to apply. Its
    // name is not shown, and the field keeps the placeholder.
    if (!TextUtils.isEmpty(defaultEnterprise.getTaxpayerNumber())) {
      if (TextUtils.isEmpty(defaultEnterprise.getContactRoleDm()) || "4".equals(
          defaultEnterprise.getContactRoleDm())) {
        // The dialog appears only right after a selection from the list, not on every resume. It
        // is created once and reused, and it is not shown twice at the same time.
        if (pendingEnterpriseSelect) {

          if (noPermissionDialog == null) {
            noPermissionDialog =
                new AlertDialogBuilder(this).builder().setTitle("提示")
                    .setMessage("您没有此企业申请权限，系统仅支持“三大角色”（法人、财务、办税人员）进行信贷产品申请")
                    .setPositiveButton(null, null);
          }
          if (!noPermissionDialog.isShowing()) {
            noPermissionDialog.show();
          }
          pendingEnterpriseSelect = false;
        }
        enterpriseText.setText("请点击选择");
      } else {
        // A permitted enterprise clears the pending flag so a later resume does not show the
        // dialog.
        pendingEnterpriseSelect = false;
        enterpriseText.setText(defaultEnterprise.getTaxpayerName());
      }
    } else {
      enterpriseText.setText("请点击选择");
    }
  }
}

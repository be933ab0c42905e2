/*
 * Shows one bank loan product. onCreate reads the bank code from the launching intent and builds
 * the title bar and views, then loadDetail fetches the product through HttpRequest, and onSuccess
 * fills the views and keeps the result in detailInfo. detailInfo, and the loanType, loanAmount and
 * loanTerm copied from it, are the state that onClick shares. onClick passes the three loan values
 * to TaxLoanApplyActivity, or hands the whole detailInfo to TaxLoanDetailIntroduceActivity for the
 * three section rows. A failed load shows an error dialog whose confirm button loads again.
 */
package cn.aldenix.nsfwptapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.aldenix.nsfwptapp.AppContext;
import cn.aldenix.nsfwptapp.R;
import cn.aldenix.nsfwptapp.config.ServerUrls;
import cn.aldenix.nsfwptapp.callback.titlebar.TitleBarCallback;
import cn.aldenix.nsfwptapp.model.ResultT;
import cn.aldenix.nsfwptapp.model.TaxLoanBankDetailInfo;
import cn.aldenix.nsfwptapp.util.DialogHelper;
import cn.aldenix.nsfwptapp.util.HttpRequest;
import cn.aldenix.nsfwptapp.util.TaskCallback;
import cn.aldenix.nsfwptapp.util.ToastUtils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 贷款产品详情页
 * 
 */
public class TaxLoanDetailActivity extends BaseActivity implements View.OnClickListener, TitleBarCallback {

	private TextView amountText;
	private TextView rateText;
	private TextView termText;
	private TextView creditText;

	private TextView repayTypeText;
	private TextView repayTypeExtraText;
	private TextView productDescText;
	private TextView applyConditionText;

	private TextView materialText;

	private ImageView arrowImage;

	private Button okButton;

	/**
	 * Bank id from the "code" extra. It is sent as the "id" request parameter and passed on as
	 * "id" to the apply screen.
	 */
	private String bankCode;
	/**
	 * loanType, loanAmount and loanTerm stay null until a detail load succeeds, and btn_ok
	 * forwards whatever they hold at that moment.
	 */
	private String loanType;
	private String loanAmount;
	private String loanTerm;

	private DialogHelper loadingHelper;

	/**
	 * Set only in onSuccess. The section rows in onClick check it for null before opening the
	 * introduce screen.
	 */
	private TaxLoanBankDetailInfo detailInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_taxloan_detail);

		// 银行编号
		this.bankCode = getIntent().getStringExtra("code");

		// 抬头
		this.initTitleBar(this);

		// initViews must run before loadDetail, because onSuccess writes into the views it looks
		// up.
		this.initViews();

		// 加载框
		this.loadingHelper = new DialogHelper(this);

		// loadingHelper is created above this call because the request's onStart and onFinish show
		// and hide it.
		loadDetail(this.bankCode);

	}

	private void loadDetail(String id) {

		String urlString = ServerUrls.getInstance().bankInfoByIdUrl();

		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);

		// onStart and onFinish bracket the request with the loading dialog. onSuccess fills the
		// screen, while onError and onFailure both show an error dialog whose confirm button
		// repeats the load for the same code.
		HttpRequest.request(this, urlString, params, new TaskCallback<ResultT<TaxLoanBankDetailInfo>>() {

			@Override
			public void onStart() {
				super.onStart();
				loadingHelper.showLoading();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				loadingHelper.hideLoading();
			}

			@Override
			public void onSuccess(ResultT<TaxLoanBankDetailInfo> result) {

				// Every view update below expects getResultData to return a detail object.
				TaxLoanDetailActivity.this.detailInfo = result.getResultData();

				// The rate is shown with a percent sign appended, so "4.5" becomes "4.5%".
				rateText.setText(TaxLoanDetailActivity.this.detailInfo.getCknh() + "%");

				productDescText.setText(TaxLoanDetailActivity.this.detailInfo.getCpsm());
				applyConditionText.setText(TaxLoanDetailActivity.this.detailInfo.getQyqk());
				materialText.setText(TaxLoanDetailActivity.this.detailInfo.getSqzl());

				// Both repayment views get the same text; onClick only swaps which of them is
				// visible.
				repayTypeText.setText(TaxLoanDetailActivity.this.detailInfo.getHkfs());
				repayTypeExtraText.setText(TaxLoanDetailActivity.this.detailInfo.getHkfs());

				creditText.setText(TaxLoanDetailActivity.this.detailInfo.getNsxy());
				termText.setText(TaxLoanDetailActivity.this.detailInfo.getQx());

				String amount = TaxLoanDetailActivity.this.detailInfo.getZgsxje();
				// The pattern groups digits in threes with no decimals, so "1500000" is shown as
				// "1,500,000". The string must be a whole number that fits in a long, or
				// Long.parseLong rejects it.
				DecimalFormat df = new DecimalFormat("###,###,###,###,###");
				amount = df.format(Long.parseLong(amount));

				amountText.setText(amount);

				loanType = TaxLoanDetailActivity.this.detailInfo.getDkfs();
				// Keeps the raw amount string, not the grouped text above, for the apply screen.
				loanAmount = TaxLoanDetailActivity.this.detailInfo.getZgsxje();
				loanTerm = TaxLoanDetailActivity.this.detailInfo.getQx();

			}

			@Override
			public void onError(int code, String msg) {
				loadingHelper.showError(new DialogHelper.ConfirmCallback() {

					@Override
					public void onConfirm() {
						// Retries with the intent's "code" extra, the same value stored in
						// bankCode.
						loadDetail(getIntent().getStringExtra("code"));
					}
				});
			}

			@Override
			public void onFailure(int errCode, String err) {
				loadingHelper.showError(new DialogHelper.ConfirmCallback() {

					@Override
					public void onConfirm() {
						loadDetail(getIntent().getStringExtra("code"));
					}
				});
			}

		});

	}

	/**
	 * Looks up the fixed views and registers this activity as the click listener for the arrow,
	 * the first repayment text, the three section rows, the calculator icon and the OK button.
	 * onClick tells these apart by view id.
	 */
	private void initViews() {

		this.amountText = (TextView) this.findViewById(R.id.text_zgrzje);
		this.rateText = (TextView) this.findViewById(R.id.text_cknh);
		this.termText = (TextView) this.findViewById(R.id.text_qx);
		this.creditText = (TextView) this.findViewById(R.id.text_nsxy);
		this.repayTypeText = (TextView) this.findViewById(R.id.text_hkts1);
		this.repayTypeExtraText = (TextView) this.findViewById(R.id.text_hkts2);
		this.productDescText = (TextView) this.findViewById(R.id.text_cpms);
		this.applyConditionText = (TextView) this.findViewById(R.id.text_sqtj);
		this.materialText = (TextView) this.findViewById(R.id.text_sxzl);

		this.arrowImage = (ImageView) this.findViewById(R.id.img_arrow);

		this.okButton = (Button) this.findViewById(R.id.btn_ok);

		this.arrowImage.setOnClickListener(this);
		this.repayTypeText.setOnClickListener(this);

		findViewById(R.id.layout_cpms).setOnClickListener(this);
		findViewById(R.id.layout_sqtj).setOnClickListener(this);
		findViewById(R.id.layout_sxzl).setOnClickListener(this);
		findViewById(R.id.img_calulator).setOnClickListener(this);
		this.okButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.btn_ok:

				// An empty or missing token means no login, so the user is sent to login with a
				// prompt instead of to the apply screen.
				if (TextUtils.isEmpty(AppContext.getInstance().getToken())) {
					ToastUtils.toLogin(this);
					ToastUtils.show(this, "请先登录!");
				}
				else {
					// Hands the bank id plus the loan type, amount and term from the last
					// successful load to the apply screen. Before any load succeeds, the three
					// loan extras are null.
					startActivity(new Intent(this, TaxLoanApplyActivity.class).putExtra("id", this.bankCode).putExtra("dklx", this.loanType).putExtra("rzje", this.loanAmount).putExtra("qx", this.loanTerm));
				}

				break;

			case R.id.img_arrow:
			case R.id.text_hkts1:

				// Toggles between the two repayment views. When the first is visible it becomes
				// INVISIBLE, which keeps its layout space, and the second appears with an up
				// arrow. Otherwise the first returns, the second becomes GONE and the arrow points
				// down.
				if (this.repayTypeText.getVisibility() == View.VISIBLE) {

					this.arrowImage.setImageResource(R.drawable.icon_arrow_up);

					this.repayTypeText.setVisibility(View.INVISIBLE);
					this.repayTypeExtraText.setVisibility(View.VISIBLE);

				}
				else {

					this.arrowImage.setImageResource(R.drawable.icon_arrow_down);

					this.repayTypeText.setVisibility(View.VISIBLE);
					this.repayTypeExtraText.setVisibility(View.GONE);

				}

				break;


			case R.id.goback:
				// setLeft registers the title bar's left view with this listener; a click on a
				// view with id goback closes the screen.
				finish();
				break;

			case R.id.img_calulator:
				// The calculator icon only shows a toast saying the feature is coming soon.
				ToastUtils.show(this, "精彩即将开放");
				break;

			case R.id.layout_cpms:
				// The "type" values 1, 2 and 3 choose which section the introduce screen opens on.
				// The rows open nothing until the detail request has succeeded.
				if (this.detailInfo != null) {
					this.startActivity(new Intent(this, TaxLoanDetailIntroduceActivity.class).putExtra("type", 1).putExtra("data", this.detailInfo));
				}
				break;

			case R.id.layout_sqtj:
				if (this.detailInfo != null) {
					this.startActivity(new Intent(this, TaxLoanDetailIntroduceActivity.class).putExtra("type", 2).putExtra("data", this.detailInfo));
				}
				break;

			case R.id.layout_sxzl:
				if (this.detailInfo != null) {
					this.startActivity(new Intent(this, TaxLoanDetailIntroduceActivity.class).putExtra("type", 3).putExtra("data", this.detailInfo));
				}
				break;


		}

	}

	@Override
	public void setTitle(TextView tv) {
		// The title comes from the "name" extra that the bank list screen puts on the intent.
		String name = getIntent().getStringExtra("name");
		tv.setText(name);
	}

	@Override
	public void setLeft(View iv) {
		iv.setOnClickListener(this);
	}

	@Override
	public void setRight(View iv) {
	}

	@Override
	public void setRight1(View iv) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Passes this activity to HttpRequest.cancel, the same object that loadDetail gave to
		// HttpRequest.request.
		HttpRequest.cancel(this);

	}

}

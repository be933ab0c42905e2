/*
 * Lists banks' loan products for the city in the "cityCode" extra and opens TaxLoanDetailActivity
 * for the tapped one. onCreate sets up the title bar, then the dialog helper and list view, and
 * then loadBankList fetches the list. On success bankList is stored and a new TaxLoanBankAdapter
 * is built over it. An empty result or an error shows a message whose confirm button repeats the
 * load. The right title bar icons open a help page or, for a logged-in user, the user's loan list.
 */
package cn.aldenix.nsfwptapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.aldenix.nsfwptapp.AppContext;
import cn.aldenix.nsfwptapp.R;
import cn.aldenix.nsfwptapp.config.ServerUrls;
import cn.aldenix.nsfwptapp.callback.titlebar.TitleBarCallback;
import cn.aldenix.nsfwptapp.model.ResultT;
import cn.aldenix.nsfwptapp.model.TaxLoanBankListResult;
import cn.aldenix.nsfwptapp.util.DialogHelper;
import cn.aldenix.nsfwptapp.util.HttpRequest;
import cn.aldenix.nsfwptapp.util.ImageLoader;
import cn.aldenix.nsfwptapp.util.TaskCallback;
import cn.aldenix.nsfwptapp.util.ToastUtils;
import cn.aldenix.nsfwptapp.util.ViewFinder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 贷款产品交互页
 * 
 */
public class TaxLoanInteractionActivity extends BaseActivity implements View.OnClickListener, TitleBarCallback {

	private ListView listView;

	/**
	 * Set only in onSuccess, before the adapter is attached. Both the adapter and the item click
	 * listener read it.
	 */
	private List<TaxLoanBankListResult.TaxLoanBank> bankList;

	private DialogHelper loadingHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_taxloan_main);

		// 抬头
		this.initTitleBar(this);

		// initListView must run before loadBankList because it creates loadingHelper, which the
		// request's onStart uses.
		this.initListView();

		this.loadBankList();

	}

	private void loadBankList() {

		String urlString = ServerUrls.getInstance().bankInfoListUrl();

		Map<String, String> params = new HashMap<String, String>();
		params.put("cityCode", this.getIntent().getStringExtra("cityCode"));

		HttpRequest.request(this, urlString, params, new TaskCallback<ResultT<TaxLoanBankListResult>>() {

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
			public void onSuccess(ResultT<TaxLoanBankListResult> data) {

				TaxLoanBankListResult result = data.getResultData();

				// A null result, null list or empty list counts as no data. A message is shown and
				// confirming it reloads, so any adapter already attached stays in place.
				if (result == null || result.getData() == null || result.getData().size() == 0) {
					loadingHelper.showMessage("暂未查询到相关信息", new DialogHelper.ConfirmCallback() {

						@Override
						public void onConfirm() {
							loadBankList();
						}
					});
					return;
				}

				bankList = result.getData();

				// A fresh adapter is attached on every successful load, so its rows match the
				// current bankList.
				listView.setAdapter(new TaxLoanBankAdapter());

			}

			@Override
			public void onError(int code, String msg) {
				// The message passed in from the error callback is shown, and confirming repeats
				// the same request.
				loadingHelper.showMessage(msg, new DialogHelper.ConfirmCallback() {

					@Override
					public void onConfirm() {
						loadBankList();
					}
				});
			}

			@Override
			public void onFailure(int errCode, String err) {
				loadingHelper.showMessage(err, new DialogHelper.ConfirmCallback() {

					@Override
					public void onConfirm() {
						loadBankList();
					}
				});
			}

		});

	}

	private void initListView() {

		loadingHelper = new DialogHelper(this);

		listView = (ListView) this.findViewById(R.id.listview);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Positions map one to one onto bankList because the adapter's getItem uses the
				// same index.
				TaxLoanBankListResult.TaxLoanBank bank = bankList.get(position);

				Intent intent = new Intent(TaxLoanInteractionActivity.this, TaxLoanDetailActivity.class);
				// The detail screen reads "code" as the bank id for its request and "name" as its
				// title.
				intent.putExtra("code", bank.getCode());
				intent.putExtra("name", bank.getName());

				startActivity(intent);

			}
		});

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.goback:
				finish();
				break;

			case R.id.head_imgright:

				// Opens the help page, titled "税银帮助", in CurrencyWebViewActivity.
				CurrencyWebViewActivity.start(this, "https://help.example/syhdhelp/index.jhtml", "税银帮助");

				break;
			case R.id.head_imgright1:

				// Without a token the user is sent to login with a prompt; with one, their loan
				// list opens.
				if (TextUtils.isEmpty(AppContext.getInstance().getToken())) {
					ToastUtils.toLogin(this);
					ToastUtils.show(this, "请先登录!");
				}
				else {
					startActivity(new Intent(this, TaxLoanMyLoanListActivity.class));
				}

				break;

		}

	}

	@Override
	public void setTitle(TextView tv) {
		tv.setText("税银互动");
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
		// Both right icons are registered here. iv is the view handed to setRight1, and
		// head_imgright is looked up by id because setRight leaves its view unused.
		iv.setOnClickListener(this);
		this.findViewById(R.id.head_imgright).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Passes this activity to HttpRequest.cancel, the same object the list request was made
		// with.
		HttpRequest.cancel(this);

	}

	/**
	 * Adapter over bankList: positions are indexes into it, and getItemId returns the position
	 * itself.
	 */
	private class TaxLoanBankAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return bankList.size();
		}

		@Override
		public Object getItem(int position) {
			return bankList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled rows are reused and only new ones are inflated. Every field is set again
			// below, so no text from a previous bank remains.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_taxloan_bank, null);
			}

			ImageView iconImage = (ImageView) ViewFinder.find(convertView, R.id.img_icon);
			ImageView backImage = (ImageView) ViewFinder.find(convertView, R.id.img_back);

			TextView nameText = (TextView) ViewFinder.find(convertView, R.id.text_name);
			TextView typeText = (TextView) ViewFinder.find(convertView, R.id.text_type);
			TextView rateText = (TextView) ViewFinder.find(convertView, R.id.text_cknh);
			TextView amountText = (TextView) ViewFinder.find(convertView, R.id.text_sxjezg);
			TextView timeText = (TextView) ViewFinder.find(convertView, R.id.text_qx);

			TaxLoanBankListResult.TaxLoanBank bank = (TaxLoanBankListResult.TaxLoanBank) this.getItem(position);

			nameText.setText(bank.getName());
			rateText.setText(bank.getCknh());
			typeText.setText(bank.getDkfs());

			// 额度
			String amountLabel;
			String amount = bank.getSxjezg();

			// Amounts longer than four digits drop their last four and show in ten-thousands (万元),
			// truncating rather than rounding. So "1500000" gives "150万元" and "125000" gives
			// "12万元". Shorter amounts keep all digits with 元, as in "5000元".
			if (amount.length() > 4) {

				amountLabel = amount.substring(0, amount.length() - 4) + "万元";

			}
			else {
				amountLabel = amount + "元";
			}

			amountText.setText(amountLabel);
			timeText.setText(bank.getQx());

			ImageLoader.getInstance().display(TaxLoanInteractionActivity.this, bank.getIcon(), R.drawable.icon_taxloan_load, iconImage);
			// The background image load passes 0 where the icon load passes its loading drawable.
			ImageLoader.getInstance().display(TaxLoanInteractionActivity.this, bank.getImgBack(), 0, backImage);

			return convertView;
		}
	}

}

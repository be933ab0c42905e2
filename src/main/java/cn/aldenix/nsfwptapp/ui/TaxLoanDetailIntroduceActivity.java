/*
 * Shows one section of a loan product's details from the TaxLoanBankDetailInfo in the "data"
 * extra: product description, application conditions or required materials. The "type" extra (1, 2
 * or 3) chooses the section. onCreate copies the detail fields into valueMap under the Chinese
 * section labels. initViews, initMenu and initList then draw the header, a popup section menu and
 * the label and value rows for the current type. Choosing a section from the menu updates type and
 * rebuilds both the menu and the list.
 */
package cn.aldenix.nsfwptapp.ui;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.aldenix.nsfwptapp.R;
import cn.aldenix.nsfwptapp.callback.titlebar.TitleBarCallback;
import cn.aldenix.nsfwptapp.model.TaxLoanBankDetailInfo;
import cn.aldenix.nsfwptapp.util.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * 贷款产品详情页
 * 
 */
public class TaxLoanDetailIntroduceActivity extends BaseActivity implements View.OnClickListener, TitleBarCallback {

	/**
	 * Container that the rows are added to; createList clears it before each rebuild.
	 */
	private LinearLayout contentLayout;

	private ImageView iconImage;
	private ImageView bgImage;

	/**
	 * Check marks in the popup menu; initMenu shows only the one for the current type.
	 */
	private ImageView hook1Image;
	private ImageView hook2Image;
	private ImageView hook3Image;

	private TextView titleText;

	private PopupWindow menuPopup;

	private TaxLoanBankDetailInfo detailInfo;

	/**
	 * Current section, 1, 2 or 3. It is overwritten from the intent in onCreate and changed by the
	 * menu clicks.
	 */
	private int type = 1;

	/**
	 * Maps each section label to its detail value. It is filled once in fillValueMap and read by
	 * createList.
	 */
	private Map<String, String> valueMap = new HashMap<String, String>();

	/**
	 * Label order matters: fillValueMap pairs each index with a specific getter, and createList
	 * shows the rows in this order.
	 */
	private String productItems[] = { "产品说明", "产品特点", "适用对象", "授信额度", "贷款方式", "贷款期限", "贷款利率", "借款用途", "还款方式" };

	private String qualifyItems[] = { "企业情况", "申请人情况", "纳税信用", "经营范围", "财务情况", "税务情况" };

	private String materialItems[] = { "申请资料" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_taxloan_introduce);

		// 类型
		this.type = getIntent().getIntExtra("type", 1);

		// The "data" extra must hold a detail object, because fillValueMap and initViews read it
		// without a null check. TaxLoanDetailActivity sends it only after its load succeeded.
		this.detailInfo = (TaxLoanBankDetailInfo) getIntent().getSerializableExtra("data");

		// initTitleBar runs first because its setTitle callback stores titleText, which initViews
		// then uses.
		this.initTitleBar(this);

		// fillValueMap has to run before initList, which looks up every row value in valueMap.
		this.fillValueMap();
		this.initViews();
		this.initMenu();
		this.initList();

	}

	/**
	 * Builds a new popup from the menu layout on each call, colouring the current section's label
	 * gold and the others white, and showing only that section's check mark. onClick calls this
	 * again after each section change so the highlight follows type. A type other than 1, 2 or 3
	 * matches no case and keeps the layout's own colours and visibility.
	 */
	private void initMenu() {

		View v = this.getLayoutInflater().inflate(R.layout.dialog_taxloan_titlemenu, null);
		v.findViewById(R.id.layout_cpms).setOnClickListener(this);
		v.findViewById(R.id.layout_sqtj).setOnClickListener(this);
		v.findViewById(R.id.layout_sxzl).setOnClickListener(this);
		v.findViewById(R.id.layout_back).setOnClickListener(this);

		TextView productText = (TextView) v.findViewById(R.id.text_cpms);
		TextView qualifyText = (TextView) v.findViewById(R.id.text_sqtj);
		TextView materialText = (TextView) v.findViewById(R.id.text_sxzl);

		this.hook1Image = (ImageView) v.findViewById(R.id.img_hook1);
		this.hook2Image = (ImageView) v.findViewById(R.id.img_hook2);
		this.hook3Image = (ImageView) v.findViewById(R.id.img_hook3);

		switch (this.type) {

			case 1:
				productText.setTextColor(this.getResources().getColor(R.color.gold));
				qualifyText.setTextColor(this.getResources().getColor(R.color.white));
				materialText.setTextColor(this.getResources().getColor(R.color.white));

				this.hook1Image.setVisibility(View.VISIBLE);
				this.hook2Image.setVisibility(View.GONE);
				this.hook3Image.setVisibility(View.GONE);

				break;

			case 2:
				productText.setTextColor(this.getResources().getColor(R.color.white));
				qualifyText.setTextColor(this.getResources().getColor(R.color.gold));
				materialText.setTextColor(this.getResources().getColor(R.color.white));

				this.hook1Image.setVisibility(View.GONE);
				this.hook2Image.setVisibility(View.VISIBLE);
				this.hook3Image.setVisibility(View.GONE);

				break;

			case 3:
				productText.setTextColor(this.getResources().getColor(R.color.white));
				qualifyText.setTextColor(this.getResources().getColor(R.color.white));
				materialText.setTextColor(this.getResources().getColor(R.color.gold));

				this.hook1Image.setVisibility(View.GONE);
				this.hook2Image.setVisibility(View.GONE);
				this.hook3Image.setVisibility(View.VISIBLE);

				break;

		}

		// Full-screen popup. Being focusable with a background drawable lets it close on back
		// press or a touch outside it.
		this.menuPopup = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.menuPopup.setFocusable(true);
		this.menuPopup.setBackgroundDrawable(new BitmapDrawable());

	}

	/**
	 * Picks the label array for the current type; for example, type 2 shows the six condition
	 * rows. Any other value builds no rows.
	 */
	private void initList() {

		switch (this.type) {
			case 1:
				this.createList(this.productItems);
				break;
			case 2:
				this.createList(this.qualifyItems);
				break;
			case 3:
				this.createList(this.materialItems);
				break;
		}

	}

	/**
	 * Removes the old rows first so that a section change replaces the list instead of appending
	 * to it. Then it adds one row per key in array order, using the valueMap value, which is null
	 * for a key never put.
	 */
	public void createList(String[] keys) {

		this.contentLayout.removeAllViews();

		for (int i = 0; i < keys.length; i++) {

			String key = keys[i];
			String val = this.valueMap.get(key);

			this.createItem(key, val);

		}

	}

	public void createItem(String title, String text) {

		View v = this.getLayoutInflater().inflate(R.layout.item_taxloan_introduce, null);

		TextView titleView = (TextView) v.findViewById(R.id.text_title);
		TextView textView = (TextView) v.findViewById(R.id.text_text);

		titleView.setText(title);
		// A null or empty value shows the placeholder "无" rather than a blank row.
		textView.setText(TextUtils.isEmpty(text) ? "无" : text);

		this.contentLayout.addView(v);

	}

	/**
	 * Copies each detail field under its label. The index-to-getter pairing must match the arrays
	 * above, so reordering an array changes which value appears under which label.
	 */
	private void fillValueMap() {

		this.valueMap.put(this.productItems[0], this.detailInfo.getCpsm());
		this.valueMap.put(this.productItems[1], this.detailInfo.getCptd());
		this.valueMap.put(this.productItems[2], this.detailInfo.getSydx());
		// The maximum amount is stored as the raw string, without the digit grouping used on the
		// detail screen.
		this.valueMap.put(this.productItems[3], this.detailInfo.getZgsxje());
		this.valueMap.put(this.productItems[4], this.detailInfo.getDkfs());
		this.valueMap.put(this.productItems[5], this.detailInfo.getDkqx());
		this.valueMap.put(this.productItems[6], this.detailInfo.getDkll());
		this.valueMap.put(this.productItems[7], this.detailInfo.getJkyt());
		this.valueMap.put(this.productItems[8], this.detailInfo.getHkfs());

		this.valueMap.put(this.qualifyItems[0], this.detailInfo.getQyqk());
		this.valueMap.put(this.qualifyItems[1], this.detailInfo.getSqrqk());
		this.valueMap.put(this.qualifyItems[2], this.detailInfo.getNsxy());
		this.valueMap.put(this.qualifyItems[3], this.detailInfo.getJjfw());
		this.valueMap.put(this.qualifyItems[4], this.detailInfo.getCwqk());
		this.valueMap.put(this.qualifyItems[5], this.detailInfo.getSwqk());

		this.valueMap.put(this.materialItems[0], this.detailInfo.getSqzl());



	}

	/**
	 * Besides looking up views, this sets the header title for the current type and shows the bank
	 * icon, background image, bank name and loan type from detailInfo.
	 */
	private void initViews() {

		this.contentLayout = (LinearLayout) this.findViewById(R.id.layout_main);

		this.iconImage = (ImageView) this.findViewById(R.id.img_icon);
		this.bgImage = (ImageView) this.findViewById(R.id.img_back);

		TextView nameText = (TextView) this.findViewById(R.id.text_name);
		TextView typeText = (TextView) this.findViewById(R.id.text_type);

		// titleText is the title bar view handed over in setTitle. Its clicks reach onClick, which
		// opens the menu for a view with id detail_head_title.
		this.titleText.setOnClickListener(this);

		switch (this.type) {
			case 1:
				titleText.setText("产品描述");
				break;
			case 2:
				titleText.setText("申请条件");
				break;
			case 3:
				titleText.setText("所需资料");
				break;
		}

		// The icon load passes a loading drawable; the background load passes 0 in that position.
		ImageLoader.getInstance().display(this, this.detailInfo.getIconurl(), R.drawable.icon_taxloan_load, this.iconImage);
		ImageLoader.getInstance().display(this, this.detailInfo.getBgurl(), 0, this.bgImage);

		nameText.setText(this.detailInfo.getBankname());
		typeText.setText(this.detailInfo.getDkfs());

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.goback:
				finish();
				break;

			case R.id.detail_head_title:
				// The menu drops down below the detail_header view.
				this.menuPopup.showAsDropDown(this.findViewById(R.id.detail_header));
				break;

			case R.id.layout_cpms:

				// The open popup is dismissed first because initMenu below replaces menuPopup with
				// a new instance. The title is set here directly because initViews does not run
				// again.
				this.menuPopup.dismiss();
				this.titleText.setText("产品描述");
				this.type = 1;

				this.initMenu();
				this.initList();

				break;

			case R.id.layout_sqtj:

				this.menuPopup.dismiss();
				this.titleText.setText("申请条件");
				this.type = 2;

				this.initMenu();
				this.initList();

				break;

			case R.id.layout_sxzl:

				this.menuPopup.dismiss();
				this.titleText.setText("所需资料");
				this.type = 3;

				this.initMenu();
				this.initList();

				break;

			case R.id.layout_back:

				// The menu's back row only closes the popup and leaves type and the list
				// unchanged.
				this.menuPopup.dismiss();

				break;

		}

	}

	@Override
	public void setTitle(TextView tv) {
		// Keeps the title view instead of setting text now. initViews fills it by type, and
		// onClick updates it on each section change.
		this.titleText = tv;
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

}

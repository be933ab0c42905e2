/*
 * Shows the signed-in user's loan applications as a pull-to-refresh list that loads one page at a
 * time. onCreate only builds the header and list; the first load happens in onResume. onResume and
 * pull-to-refresh both set page back to 1, clear loanList and call loadLoans(false), while
 * load-more raises page first and calls loadLoans(true). The adapter shares loanList, so each
 * reply is appended in place and followed by notifyDataSetChanged. Tapping a row opens
 * TaxLoanOrderDetailActivity with that row's bh in the "spdh" extra.
 */
package cn.aldenix.nsfwptapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.aldenix.nsfwptapp.AppContext;
import cn.aldenix.nsfwptapp.R;
import cn.aldenix.nsfwptapp.adapter.TaxLoanListAdapter;
import cn.aldenix.nsfwptapp.callback.titlebar.TitleBarCallback;
import cn.aldenix.nsfwptapp.config.ServerUrls;
import cn.aldenix.nsfwptapp.model.ResultT;
import cn.aldenix.nsfwptapp.model.TaxLoanOrderDetail;
import cn.aldenix.nsfwptapp.util.DialogHelper;
import cn.aldenix.nsfwptapp.util.HttpRequest;
import cn.aldenix.nsfwptapp.util.ImageLoader;
import cn.aldenix.nsfwptapp.util.TaskCallback;
import cn.aldenix.nsfwptapp.util.ToastUtils;
import cn.aldenix.nsfwptapp.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的贷款
 * <p>
 * TaxLoanMyLoanListActivity.java
 *
 */
public class TaxLoanMyLoanListActivity extends BaseActivity implements View.OnClickListener,
        TitleBarCallback {
    /**
     * Created in onCreate before any load can start; the request callbacks use it for the blocking
     * loading dialog and for error dialogs on full loads.
     */
    private DialogHelper dialogHelper;
    private PullToRefreshListView listView;
    private TaxLoanListAdapter adapter;
    /**
     * Page number sent to the server: it is 1 after every reset, goes up by one on each load-more,
     * and goes back down when that load errors or fails.
     */
    private int page = 1;
    /**
     * The adapter holds this same instance, so it is only changed in place with clear and addAll;
     * assigning a new list would leave the adapter showing the old one.
     */
    private List<TaxLoanOrderDetail> loanList = new ArrayList<TaxLoanOrderDetail>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taxloan_loanlist);
        initTitleBar(this);
        dialogHelper = new DialogHelper(this);
        initViews();
    }

    /**
     * With loadMore false the load is a full load: it shows a blocking loading dialog and reports
     * empty data or errors in dialogs whose confirm retries. With loadMore true it loads quietly,
     * reports errors in toasts and marks the end of the list when a page comes back empty.
     */
    private void loadLoans(final boolean loadMore) {
        String url = ServerUrls.getInstance().getTaxLoanListUrl();
        Map<String, String> params = new HashMap<String, String>();
        // Sends whatever page holds now; onLoadMore increments it before calling.
        params.put("page", "" + page);
        HttpRequest.request(this, url, params, new TaskCallback<ResultT<List<TaxLoanOrderDetail>>>() {
            @Override
            public void onStart() {
                super.onStart();
                if (!loadMore) {
                    dialogHelper.showLoading();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The pull-to-refresh indicator is cleared after every request, whatever the
                // outcome.
                listView.setRefreshing(false);
                if (!loadMore) {
                    dialogHelper.hideLoading();
                }
            }

            @Override
            public void onSuccess(ResultT<List<TaxLoanOrderDetail>> result) {
                List<TaxLoanOrderDetail> loans = result.getResultData();
                // On a full load, null or empty data shows a "no records" message. On load-more it
                // marks the list as having no next page, and page is not stepped back, unlike the
                // error paths.
                if (loans == null || loans.size() == 0) {
                    if (!loadMore || page == 1) {
                        dialogHelper.showMessage("暂无贷款记录", null);
                    } else {
                        /**
                         * 加载下一页时，如果没有数据，则显示已经是最后一页
                         */
                        listView.setIsNoNextPage();
                    }
                    return;
                }
                // Rows are appended, so a full load relies on its caller having cleared loanList
                // first; page 1 with 10 rows and then page 2 with 10 rows leaves 20 rows.
                loanList.addAll(loans);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (!loadMore) {
                    dialogHelper.showMessage(errorMsg, new DialogHelper.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            // The retry repeats a full load for the current page number; the
                            // failed load added nothing, so loanList needs no clearing here.
                            loadLoans(false);
                        }
                    });
                } else {
                    // The failed page is asked for again by the next load.
                    page--;
                    ToastUtils.show(TaxLoanMyLoanListActivity.this, errorMsg);
                }
            }

            @Override
            public void onFailure(int failureCode, String msg) {
                if (!loadMore) {
                    dialogHelper.showMessage(msg, new DialogHelper.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            loadLoans(false);
                        }
                    });
                } else {
                    // Same rollback as the error path: if page 3 fails, page returns to 2 and the
                    // next onLoadMore asks for 3 again.
                    page--;
                    ToastUtils.show(TaxLoanMyLoanListActivity.this, msg);
                }
            }
        });
    }

    private void initViews() {
        TextView name = (TextView) findViewById(R.id.text_name);
        TextView phone = (TextView) findViewById(R.id.text_phone);
        ImageView avatar = (ImageView) findViewById(R.id.img_usericon);
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        AppContext appContext = AppContext.getInstance();
        name.setText(appContext.getProperty("user.nickname"));
        phone.setText(appContext.getProperty("user.cellphone"));
        ImageLoader.getInstance().display(TaxLoanMyLoanListActivity.this, appContext.getProperty("user.avatar"),
                R.drawable.icon_sy_defaultuser,
                avatar);
        adapter = new TaxLoanListAdapter(loanList, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                // The click index is used directly as a position in loanList, and the row's bh is
                // passed under the extra key "spdh" that the detail screen reads.
                TaxLoanOrderDetail order = loanList.get(index);
                startActivity(new Intent(TaxLoanMyLoanListActivity.this, TaxLoanOrderDetailActivity.class)
                        .putExtra("spdh", order.getBh()));
            }
        });
        listView.setOnRefreshListener(new PullToRefreshListView.OnLoadMoreListener() {
            @Override
            public void onRefresh() {
                // Reset happens before the request so that page 1 is asked for and the reply is
                // not appended to rows already shown.
                page = 1;
                loanList.clear();
                loadLoans(false);
            }

            @Override
            public void onLoadMore() {
                // Raised before the request so that loadLoans sends the next page number; the
                // error and failure callbacks undo this.
                page++;
                loadLoans(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goback:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen becomes visible, including the first start and coming back from the
        // detail screen, the list is discarded and reloaded from page 1.
        loanList.clear();
        page = 1;
        loadLoans(false);
    }

    @Override
    public void setTitle(TextView title) {
        title.setText("我的贷款");
    }

    @Override
    public void setLeft(View left) {
        left.setOnClickListener(TaxLoanMyLoanListActivity.this);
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

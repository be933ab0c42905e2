/*
 * Shows the user's bound taxpayer enterprises and lets them pick a default, sync, view tags or
 * unbind one. onResume calls loadBoundList, which reads the cached list on a worker thread.
 * fetchBoundList then shows that cached list and asks the server for the full list. The server
 * list is split by its bind flag into bound and not-bound parts, both are cached per user, the
 * default taxpayer held in AppContext is reconciled, and the sorted bound list is shown and handed
 * to the search panel. Swipe-menu actions go through onMenuItemClick. Unbinding is confirmed on
 * the server and then applied to the two cached lists without a reload.
 */
package cn.aldenix.nsfwptapp.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.aldenix.chat.widget.swipemenulistview.SwipeMenu;
import cn.aldenix.chat.widget.swipemenulistview.SwipeMenuAdapter;
import cn.aldenix.chat.widget.swipemenulistview.SwipeMenuCreator;
import cn.aldenix.chat.widget.swipemenulistview.SwipeMenuItem;
import cn.aldenix.chat.widget.swipemenulistview.SwipeMenuListView;
import cn.aldenix.nsfwptapp.AppContext;
import cn.aldenix.nsfwptapp.R;
import cn.aldenix.nsfwptapp.adapter.BoundTaxpayerAdapter;
import cn.aldenix.nsfwptapp.callback.titlebar.TitleBarCallback;
import cn.aldenix.nsfwptapp.config.ServerUrls;
import cn.aldenix.nsfwptapp.model.DefaultEnterprise;
import cn.aldenix.nsfwptapp.model.ResultT;
import cn.aldenix.nsfwptapp.model.TaxpayerListModel;
import cn.aldenix.nsfwptapp.model.TaxpayerModel;
import cn.aldenix.nsfwptapp.model.TaxpayerTagModel;
import cn.aldenix.nsfwptapp.util.AlertDialogBuilder;
import cn.aldenix.nsfwptapp.util.CacheUtil;
import cn.aldenix.nsfwptapp.util.DensityUtil;
import cn.aldenix.nsfwptapp.util.DialogHelper;
import cn.aldenix.nsfwptapp.util.HttpRequest;
import cn.aldenix.nsfwptapp.util.SearchPanel;
import cn.aldenix.nsfwptapp.util.TaskCallback;
import cn.aldenix.nsfwptapp.util.ToastUtils;
import cn.aldenix.nsfwptapp.widget.ClearEditText;
import cn.aldenix.nsfwptapp.widget.PullToRefreshListView;
import cn.aldenix.nsfwptapp.widget.Tag;
import cn.aldenix.nsfwptapp.widget.TagListView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 已绑定企业列表
 */
public class TaxpayerBoundListActivity extends BaseActivity implements View.OnClickListener, SwipeMenuListView.OnMenuItemClickListener, TitleBarCallback {
    /**
     * Its inner list is reached through a chain of adapters: a HeaderViewListAdapter wraps a
     * SwipeMenuAdapter, which wraps the BoundTaxpayerAdapter. The click handlers unwrap that chain
     * to find the current rows.
     */
    private PullToRefreshListView refreshListView;
    /**
     * Created once in initViews with an empty list. After that, showBoundList feeds it each newly
     * shown list. Calls are null-checked because showBoundList can run before the panel exists.
     */
    private SearchPanel searchPanel;
    /**
     * Serves both as a link to the not-bound page and as the animated banner that announces new
     * bindings.
     */
    private TextView addTextView;
    /**
     * Panel that slides in with a taxpayer's tags. It is enabled when shown and disabled again
     * when tapped away in onClick.
     */
    private View tagsLayout;
    private TagListView tagListView;
    /**
     * Written on the worker thread in loadBoundList and read in onFinish after the handler hop. It
     * is null when nothing is cached.
     */
    private TaxpayerListModel boundListModel;
    /**
     * Shows the page-level loading spinner and the confirm prompts with their retry or
     * go-to-binding buttons.
     */
    private DialogHelper pageState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_taxpayer_boundlist);
        pageState = new DialogHelper(this);
        initTitleBar(this);
        // No data is loaded here. onResume, which always follows onCreate, calls loadBoundList, so
        // the views and the search panel exist first.
        initViews();
    }

    /**
     * 加载绑定企业数据
     */
    private void loadBoundList() {
        final AppContext appContext = AppContext.getInstance();
        // The cache namespace is per user: the stored cellphone property plus a fixed suffix. The
        // same key is rebuilt in unbindTaxpayer and checkNewBindings.
        final String cacheKey = appContext.getProperty("user.cellphone") + "userinfo_cache";

        //加载缓存数据中的绑定企业列表
        pageState.showLoading();
        executeTask(new BackgroundTask() {
            @Override
            public void runInBackground() {
                // Runs off the main thread. The result reaches onFinish only through the
                // boundListModel field.
                boundListModel = CacheUtil.get(TaxpayerBoundListActivity.this, cacheKey, "taxpayer_boundlist", TaxpayerListModel.class);
            }

            @Override
            public void onFinish() {
                pageState.hideLoading();
                // Cached data is always shown before the network request starts, so the page fills
                // quickly even on a slow connection.
                fetchBoundList(appContext, cacheKey, boundListModel);
            }
        });
    }

    /**
     * The Handler is created on the calling thread, so it is bound to that thread's Looper. Every
     * caller here runs on the main thread, so onFinish runs there after runInBackground has
     * returned. The empty message only signals completion. Each call starts a new thread.
     */
    private void executeTask(final BackgroundTask task) {
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                task.onFinish();
            }
        };

        new Thread(new Runnable() {
            @Override
            public void run() {
                task.runInBackground();
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * 加载绑定企业数据
     * @param appContext
     * @param cacheKey
     * @param localBoundList
     */
    private void fetchBoundList(final AppContext appContext, final String cacheKey, final TaxpayerListModel localBoundList) {
        //有缓存显示缓存数据
        if (localBoundList == null || localBoundList.getTaxpayerList().size() == 0) {
            // With no usable cache the spinner stands in for content. Otherwise the cached list
            // appears at once, and the pull-to-refresh indicator spins until the server answers.
            pageState.showLoading();
        } else {
            showBoundList(localBoundList);

            //自动开始下拉刷新
            refreshListView.post(new Runnable() {
                @Override
                public void run() {
                    refreshListView.setRefreshing(true);
                }
            });
        }

        //加载网络数据绑定企业列表
        HttpRequest.request(this, ServerUrls.getInstance().taxpayerInfoListUrl(), null, new TaskCallback<ResultT<TaxpayerListModel>>() {
            @Override
            public void onSuccess(ResultT<TaxpayerListModel> resultT) {
                // This list holds bound and not-bound entries together. getBdbzValue separates
                // them below.
                final TaxpayerListModel netBoundList = resultT.getResultData();
                //更新UI
                refreshListView.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshListView.setRefreshing(false);
                    }
                });

                pageState.hideLoading();

                // When the server returns nothing, the list is emptied, the default taxpayer is
                // cleared and both cached lists are overwritten. The return skips the split below.
                if (netBoundList == null || netBoundList.getTaxpayerList().size() == 0) {
                    pageState.showConfirm("暂无可用企业，请前往【绑定企业】", "绑定企业", new DialogHelper.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            startActivity(new Intent(TaxpayerBoundListActivity.this, TaxpayerNotBoundListActivity.class));
                        }
                    });

                    refreshListView.setAdapter(new BoundTaxpayerAdapter(TaxpayerBoundListActivity.this, new ArrayList<TaxpayerModel>()));
                    appContext.saveDefaultTaxpayer(null); //下面没数据的时候清空默认绑定的企业
                    CacheUtil.put(TaxpayerBoundListActivity.this, cacheKey, "taxpayer_boundlist", ""); // 已绑定企业
                    CacheUtil.put(TaxpayerBoundListActivity.this, cacheKey, "taxpayer_notboundlist", "");  // 未绑定企业
                    return;
                }

                //检查新的绑定企业
                checkNewBindings(netBoundList);

                // The not-bound cache is refreshed from the server even when the bound part turns
                // out empty.
                CacheUtil.put(TaxpayerBoundListActivity.this, cacheKey, "taxpayer_notboundlist", new TaxpayerListModel(getTaxpayerNotBoundList(netBoundList.getTaxpayerList())));

                List<TaxpayerModel> boundlist = getTaxpayerBoundList(netBoundList.getTaxpayerList());

                // All returned entries are unbound. The page shows the same empty state as above,
                // but keeps the not-bound cache just written.
                if (netBoundList == null || boundlist.size() == 0) {
                    pageState.showConfirm("暂无可用企业，请前往【绑定企业】", "绑定企业", new DialogHelper.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            startActivity(new Intent(TaxpayerBoundListActivity.this, TaxpayerNotBoundListActivity.class));
                        }
                    });
                    refreshListView.setAdapter(new BoundTaxpayerAdapter(TaxpayerBoundListActivity.this, new ArrayList<TaxpayerModel>()));
                    appContext.saveDefaultTaxpayer(null); //下面没数据的时候清空默认绑定的企业
                    CacheUtil.put(TaxpayerBoundListActivity.this, cacheKey, "taxpayer_boundlist", "");
                } else {
                    // The cache is written before the default taxpayer is synced and the list is
                    // shown.
                    CacheUtil.put(TaxpayerBoundListActivity.this, cacheKey, "taxpayer_boundlist", new TaxpayerListModel(boundlist));
                    //同步默认绑定企业，有问题变为第一个企业
                    syncDefaultTaxpayer(boundlist);
                    //显示数据到listview
                    showBoundList(new TaxpayerListModel(boundlist));
                }
            }

            @Override
            public void onResult(boolean success, int statusCode, String statusMessage) {
                // On failure the indicator stops and a prompt offers a retry. The retry calls
                // loadBoundList, which rereads the cache before asking the server again.
                refreshListView.setRefreshing(false);
                // 提示信息
                pageState.showConfirm(statusMessage, "重新加载", new DialogHelper.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        loadBoundList();
                    }
                });
            }
        });
    }

    /**
     * Builds each row's swipe menu. The tag item is added only for taxpayers with tags, so 同步 sits
     * at index 0 or 1 and 解绑 at 1 or 2. onMenuItemClick therefore dispatches on the title, not the
     * index.
     */
    private class SwipeMenuBuilder implements SwipeMenuCreator {
        @Override
        public void create(SwipeMenu menu, Object item) {
            // Every adapter built in this activity holds TaxpayerModel lists, which is what this
            // cast relies on.
            TaxpayerModel taxpayer = (TaxpayerModel) item;
            if (taxpayer.getTaxpayerTags() != null && taxpayer.getTaxpayerTags().size() != 0) {
                // 标签
                SwipeMenuItem taxpayerTagItem = new SwipeMenuItem(TaxpayerBoundListActivity.this);
                taxpayerTagItem.setBackgroundColor(Color.parseColor("#FF9C00"));
                // 90 dp is converted to pixels for the screen density. All three items use the
                // same width.
                taxpayerTagItem.setWidth(DensityUtil.dpToPx(TaxpayerBoundListActivity.this, 90));
                taxpayerTagItem.setTitle("标签");
                taxpayerTagItem.setTitleColor(Color.WHITE);
                taxpayerTagItem.setTitleSize(16);
                menu.addMenuItem(taxpayerTagItem);
            }

            // 同步
            SwipeMenuItem syncItem = new SwipeMenuItem(TaxpayerBoundListActivity.this);
            syncItem.setBackgroundColor(Color.parseColor("#34A4E5"));
            syncItem.setTitleColor(Color.WHITE);
            syncItem.setTitleSize(16);
            syncItem.setWidth(DensityUtil.dpToPx(TaxpayerBoundListActivity.this, 90));
            syncItem.setTitle("同步");
            menu.addMenuItem(syncItem);

            // 解绑
            SwipeMenuItem unbindItem = new SwipeMenuItem(TaxpayerBoundListActivity.this);
            unbindItem.setBackgroundColor(Color.parseColor("#C7C7CC"));
            unbindItem.setTitleColor(Color.WHITE);
            unbindItem.setTitleSize(16);
            unbindItem.setWidth(DensityUtil.dpToPx(TaxpayerBoundListActivity.this, 90));
            unbindItem.setTitle("解绑");
            menu.addMenuItem(unbindItem);
        }
    }

    /**
     * Keeps the stored default when its taxpayer number is still in boundList, and re-saves it
     * from the fresh entry so its details update. Otherwise it picks the first entry. Example:
     * stored A with list [B, A] saves the fresh A; list [B, C] saves B. An empty stored number
     * also picks the first entry. This is called on the main thread from fetchBoundList and on a
     * worker thread from unbindTaxpayer.
     */
    private void syncDefaultTaxpayer(List<TaxpayerModel> boundList) {
        AppContext appContext = AppContext.getInstance();
        if (boundList == null || boundList.size() == 0) {
            appContext.saveDefaultTaxpayer(null); //下面没数据的时候清空默认绑定的企业
        } else {
            //上次设置的默认绑定企业是否还存在，不存在改为第一个
            DefaultEnterprise defaultTaxpayer = appContext.getDefaultTaxpayer();
            boolean defaultExists = true;
            if (!TextUtils.isEmpty(defaultTaxpayer.getTaxpayerNumber())) {
                defaultExists = false;
                for (int i = 0; i < boundList.size(); i++) {
                    if (defaultTaxpayer.getTaxpayerNumber().equals(boundList.get(i).getTaxpayerNumber())) {
                        defaultExists = true;
                        // Saving the entry from the new list, not the stored copy, carries over
                        // any changed fields.
                        appContext.saveDefaultTaxpayer(new DefaultEnterprise(boundList.get(i)));
                        break;
                    }
                }
                if (!defaultExists) {
                    appContext.saveDefaultTaxpayer(new DefaultEnterprise(boundList.get(0)));
                }
            } else {
                appContext.saveDefaultTaxpayer(new DefaultEnterprise(boundList.get(0)));
            }
        }
    }

    private void setupSearch(List<TaxpayerModel> data) {
        // Built on the page's search, animation and header views. Its callback keeps matchedList
        // and hasMatch across searches.
        searchPanel = new SearchPanel(this, findViewById(R.id.layout_search), findViewById(R.id.layout_anim),
                findViewById(R.id.detail_header), data, new SearchPanel.SearchCallback() {
            private List<TaxpayerModel> matchedList = new ArrayList<>();
            private boolean hasMatch = false;

            @Override
            public void onTextChanged(String newText) {

            }

            @Override
            public void onSearch(ClearEditText clearEditText, ListView listview, List<?> data, View alert) {
                // The same list instance is reused. Clearing it first stops results from a
                // previous query from leaking into this one.
                matchedList.clear();
                // An empty box hides the results view instead of listing everything.
                if (clearEditText.getText().length() > 0) {
                    // Each entry is tested on its name, then its tax number, then its shxydm.
                    // Because of the else chain, an entry is added at most once even if several
                    // fields match. Empty fields count as "". A query of only spaces passes the
                    // length check but trims to "", which every string contains, so all entries
                    // match.
                    for (int i = 0; i < data.size(); i++) {
                        String taxpayername = "";
                        if (!TextUtils.isEmpty(((TaxpayerModel) data.get(i)).getTaxpayerName()))
                            taxpayername = ((TaxpayerModel) data.get(i)).getTaxpayerName();
                        if (taxpayername.contains(clearEditText.getText().toString().trim())) {
                            matchedList.add((TaxpayerModel) data.get(i));
                        } else {
                            String taxnumber = "";
                            if (!TextUtils.isEmpty(((TaxpayerModel) data.get(i)).getTaxpayerNumber()))
                                taxnumber = ((TaxpayerModel) data.get(i)).getTaxpayerNumber();
                            if (taxnumber.contains(clearEditText.getText().toString().trim())) {
                                matchedList.add((TaxpayerModel) data.get(i));
                            } else {
                                String shxydm = "";
                                if (!TextUtils.isEmpty(((TaxpayerModel) data.get(i)).getShxydm()))
                                    shxydm = ((TaxpayerModel) data.get(i)).getShxydm();
                                if (shxydm.contains(clearEditText.getText().toString().trim())) {
                                    matchedList.add((TaxpayerModel) data.get(i));
                                }
                            }
                        }
                    }

                    if (matchedList.size() > 0) {
                        hasMatch = true;
                        listview.setVisibility(View.VISIBLE);
                        listview.setAdapter(new BoundTaxpayerAdapter(TaxpayerBoundListActivity.this, matchedList));
                        // The listener is set again for each search. Its position indexes
                        // matchedList as it stood for that search.
                        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                searchPanel.hide();
                                // The panel is hidden before the selection takes effect on the
                                // main list behind it.
                                selectTaxpayer(matchedList.get(position));
                            }
                        });
                    } else {
                        hasMatch = false;
                        listview.setVisibility(View.INVISIBLE);
                    }
                } else {
                    hasMatch = false;
                    listview.setVisibility(View.INVISIBLE);
                }
                // Tells the panel whether there were any results, so it can update its own
                // display.
                searchPanel.updateState(hasMatch);
            }

            /**
             * 选择企业
             *
             * @param model
             */
            public void selectTaxpayer(TaxpayerModel model) {
                // Does nothing when the chosen taxpayer is already the default. Otherwise it saves
                // the new default and redraws the main list's rows.
                AppContext appContext = AppContext.getInstance();
                DefaultEnterprise defaultModel = appContext.getDefaultTaxpayer();
                if (defaultModel.getTaxpayerNumber().equals(model.getTaxpayerNumber())) {
                    return;
                }

                appContext.saveDefaultTaxpayer(new DefaultEnterprise(model));

                // Unwraps the same adapter chain as the row click handler to reach the
                // BoundTaxpayerAdapter.
                HeaderViewListAdapter wrapAdapter = (HeaderViewListAdapter)refreshListView.getListView().getAdapter();
                SwipeMenuAdapter menuAdapter = (SwipeMenuAdapter) wrapAdapter.getWrappedAdapter();
                BoundTaxpayerAdapter adapter = (BoundTaxpayerAdapter) menuAdapter.getAdapter();
                adapter.notifyDataSetChanged();
            }
        });
        searchPanel.setFilter(1, "税号/企业名称");
        // Rows in the search results get the same swipe menu and menu listener as the main list.
        searchPanel.setMenuCreator(new SwipeMenuBuilder());
        searchPanel.setOnMenuItemClickListener(TaxpayerBoundListActivity.this);
    }

    /**
     * Sorts the list in place with Chinese-locale collation of names, then installs a new adapter
     * and passes the same list to the search panel. An empty or null model shows the go-to-binding
     * prompt and empty lists instead.
     */
    private void showBoundList(TaxpayerListModel boundList) {
        if (boundList == null || boundList.getTaxpayerList().size() == 0) {
            pageState.showConfirm("暂无可用企业，请前往【绑定企业】", "绑定企业", new DialogHelper.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    startActivity(new Intent(TaxpayerBoundListActivity.this, TaxpayerNotBoundListActivity.class));
                }
            });

            // An empty adapter replaces any rows from earlier data.
            refreshListView.setAdapter(new BoundTaxpayerAdapter(this, new ArrayList<TaxpayerModel>()));
            if (searchPanel != null) {
                searchPanel.setData(new ArrayList<TaxpayerModel>());
            }
        } else {
            List<TaxpayerModel> taxpayerList = boundList.getTaxpayerList();
            // The model's own list is reordered, so callers holding it see the sorted order too.
            Collections.sort(taxpayerList, new Comparator<TaxpayerModel>() {
                // A Collator compares names by locale rules instead of raw character codes.
                Collator collator = Collator.getInstance(Locale.CHINA);

                @Override
                public int compare(TaxpayerModel lhs, TaxpayerModel rhs) {
                    return compareByName(lhs, rhs);
                }

                public int compareByName(TaxpayerModel taxpayer1,
                                         TaxpayerModel taxpayer2) {
                    // Reduces the collator result to -1, 0 or 1. Equal names keep a 0 result.
                    if (this.collator.compare(taxpayer1.getTaxpayerName(),
                            taxpayer2.getTaxpayerName()) > 0)
                        return 1;
                    if (this.collator.compare(taxpayer1.getTaxpayerName(),
                            taxpayer2.getTaxpayerName()) < 0)
                        return -1;
                    return 0;
                }
            });

            // A new adapter is set on each call. Click handlers find it through the wrapper chain,
            // not through a field.
            refreshListView.setAdapter(new BoundTaxpayerAdapter(this, taxpayerList));

            if (searchPanel != null) {
                searchPanel.setData(taxpayerList);
            }
        }
    }

    private void initViews() {
        refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        addTextView = (TextView) findViewById(R.id.text_addtext);
        tagsLayout = findViewById(R.id.layout_tags);
        tagListView = (TagListView) findViewById(R.id.view_tagview);
        tagsLayout.setOnClickListener(this);

        // Left swipe on a row reveals the menu from SwipeMenuBuilder. Taps on its items go to
        // onMenuItemClick.
        refreshListView.getListView().setMenuCreator(new SwipeMenuBuilder()); // 向左滑动出现的菜单栏
        refreshListView.getListView().setOnMenuItemClickListener(this);
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row makes that taxpayer the default. The position is passed straight
                // to the unwrapped adapter.
                HeaderViewListAdapter wrapAdapter = (HeaderViewListAdapter) refreshListView.getListView().getAdapter();
                SwipeMenuAdapter menuAdapter = (SwipeMenuAdapter) wrapAdapter.getWrappedAdapter();
                BoundTaxpayerAdapter adapter = (BoundTaxpayerAdapter) menuAdapter.getAdapter();
                TaxpayerModel model = (TaxpayerModel) adapter.getItem(position);

                AppContext appContext = AppContext.getInstance();
                DefaultEnterprise defaultModel = appContext.getDefaultTaxpayer();
                // Tapping the current default changes nothing.
                if (defaultModel.getTaxpayerNumber().equals(model.getTaxpayerNumber())) {
                    return;
                }

                appContext.saveDefaultTaxpayer(new DefaultEnterprise(model));
                // Invalidating makes the rows rebuild so they reflect the new default.
                adapter.notifyDataSetInvalidated();
            }
        });
        refreshListView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull repeats the full cycle: cache read, then server fetch.
                loadBoundList();
            }
        });
        addTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TaxpayerBoundListActivity.this, TaxpayerNotBoundListActivity.class));
            }
        });

        // The search panel starts empty. showBoundList fills it once data arrives.
        setupSearch(new ArrayList<TaxpayerModel>());
    }

    /**
     * Asks the server to clear the bind flag (bdbz N), identifying the taxpayer by roleCode and
     * djxh. On success the change is applied to the two cached lists on a worker thread, and the
     * remaining list is shown. The server list is not fetched again here.
     */
    private void unbindTaxpayer(TaxpayerModel model) {
        // Captured for matching entries by taxpayer number inside the worker thread.
        final String taxpayerNumber = model.getTaxpayerNumber();
        this.showLoading("解绑中...");

        Map<String, String> params = new HashMap<>();
        params.put("bdbz", "N");
        params.put("roleCode", model.getRoleCode());
        params.put("djxh", model.getDjxh());
        HttpRequest.request(this, ServerUrls.getInstance().taxpayerBdbzUrl(), params, new TaskCallback<ResultT<Void>>() {
            @Override
            public void onSuccess(ResultT<Void> resultT) {
                // Created inside onSuccess, so it is bound to the Looper of the thread that
                // delivers onSuccess. It redraws the list from msg.obj.
                final Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        dismissLoading();
                        List<TaxpayerModel> taxpayerList = (List<TaxpayerModel>) (msg.obj);

                        //注意拿缓存是个异步的 所以解绑后操作在这里，不然更新不了
                        showBoundList(new TaxpayerListModel(taxpayerList));
                    }
                };

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //解绑后移动到未绑定列表
                        AppContext appContext = AppContext.getInstance();
                        String cacheKey = appContext.getProperty("user.cellphone") + "userinfo_cache";

                        //缓存数据 从缓存中拿已绑定列表
                        TaxpayerListModel boundList = CacheUtil.get(TaxpayerBoundListActivity.this, cacheKey, "taxpayer_boundlist", TaxpayerListModel.class);
                        // A missing cache becomes an empty list, so the search below finds nothing
                        // and the removal does nothing.
                        if (null == boundList) {
                            boundList = new TaxpayerListModel();
                        }

                        TaxpayerModel unboundTaxpayer = null;
                        for (int i = 0; i < boundList.getTaxpayerList().size(); i++) {
                            TaxpayerModel entity = boundList.getTaxpayerList().get(i);
                            if (taxpayerNumber.equals(entity.getTaxpayerNumber())) {
                                unboundTaxpayer = entity;
                                break;
                            }
                        }

                        //已绑定的企业需要更新缓存
                        // An entry missing from the cache leaves both cached lists as they are.
                        if (unboundTaxpayer != null) {
                            // Sets the cached entry's flag to N before moving it.
                            // getTaxpayerNotBoundList uses this flag, so the not-bound cache stays
                            // consistent with it.
                            unboundTaxpayer.setBdbz("N");
                        }
                        // Removes the entry from boundList's own list and returns that same list.
                        // The put below therefore saves the list without it.
                        List<TaxpayerModel> taxpayerList = removeTaxpayer(taxpayerNumber, boundList);
                        CacheUtil.put(TaxpayerBoundListActivity.this, cacheKey, "taxpayer_boundlist", boundList);

                        //检查默认企业信息
                        syncDefaultTaxpayer(boundList.getTaxpayerList());
                        //改变绑定状态到未绑定列表
                        if (unboundTaxpayer != null) {
                            addToNotBound(unboundTaxpayer, cacheKey);
                        }

                        // Passes the shortened list to the main-thread handler for display.
                        Message msg = new Message();
                        msg.obj = taxpayerList;
                        handler.sendMessage(msg);
                    }

                    // Removes only the first entry with a matching number and returns the same
                    // list instance it changed.
                    private List<TaxpayerModel> removeTaxpayer(final String taxpayerNumber, TaxpayerListModel boundList) {
                        List<TaxpayerModel> taxpayerList = boundList.getTaxpayerList();
                        for (int i = 0; i < taxpayerList.size(); i++) {
                            if (taxpayerList.get(i).getTaxpayerNumber().equals(taxpayerNumber)) {
                                taxpayerList.remove(i);
                                break;
                            }
                        }
                        return taxpayerList;
                    }

                    /**
                     * 加入缓存的 未绑定企业列表：不存在才添加
                     * @param model
                     * @param cacheKey
                     */
                    private void addToNotBound(TaxpayerModel model, String cacheKey) {
                        // A missing not-bound cache starts empty. Duplicates are found by taxpayer
                        // number, and a new entry is appended at the end.
                        TaxpayerListModel notBoundList = CacheUtil.get(TaxpayerBoundListActivity.this, cacheKey, "taxpayer_notboundlist", TaxpayerListModel.class);
                        if (null == notBoundList) {
                            notBoundList = new TaxpayerListModel();
                        }

                        boolean exist = false;
                        for (TaxpayerModel taxpayer : notBoundList.getTaxpayerList()) {
                            if (taxpayer.getTaxpayerNumber().equals(model.getTaxpayerNumber())) {
                                exist = true;
                                break;
                            }
                        }

                        if(!exist) {
                            notBoundList.getTaxpayerList().add(model);
                        }

                        CacheUtil.put(TaxpayerBoundListActivity.this, cacheKey, "taxpayer_notboundlist", notBoundList);
                    }
                }).start();
            }

            @Override
            public void onResult(boolean success, int statusCode, String statusMessage) {
                // A failed unbind leaves both caches alone and shows the server's message.
                dismissLoading();
                ToastUtils.show(TaxpayerBoundListActivity.this, statusMessage);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Back and 绑定 in the title bar reach this method through setLeft and setRight1. The tag
        // panel reaches it through initViews.
        switch (v.getId()) {
            case R.id.goback:
                this.finish();
                break;
            case R.id.head_imgright1: // 绑定跳转到绑定企业页
                startActivity(new Intent(this, TaxpayerNotBoundListActivity.class));
                break;
            case R.id.layout_tags:
                // Disabled while sliding out. onMenuItemClick enables it again the next time tags
                // are shown.
                v.setEnabled(false);
                ToastUtils.slideOut(TaxpayerBoundListActivity.this, v);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume(); // 这里查询一次绑定数据 最新，保证拿缓存 解绑后加载时，状态改变触发绑定
        // Reloading on every resume picks up bindings made on the not-bound page once the user
        // comes back.
        loadBoundList();
    }

    /**
     * Counts not-bound entries the server reports beyond those already cached. Example: 5 from the
     * server and 3 cached gives a banner of 2. With no cache, all 5 count. A result of zero or
     * less shows nothing.
     */
    private void checkNewBindings(TaxpayerListModel netBoundList) {
        //检查新的绑定(缓存的绑定与解绑)
        AppContext appContext = AppContext.getInstance();
        String cacheKey = appContext.getProperty("user.cellphone") + "userinfo_cache";
        TaxpayerListModel notBoundList = CacheUtil.get(this, cacheKey, "taxpayer_notboundlist", TaxpayerListModel.class);
        int newCount = 0;
        if (notBoundList == null) {
            newCount = getTaxpayerNotBoundList(netBoundList.getTaxpayerList()).size();
        } else {
            newCount = getTaxpayerNotBoundList(netBoundList.getTaxpayerList()).size() - notBoundList.getTaxpayerList().size();
        }

        if (newCount > 0) {
            showNewBindingHint(newCount);
        }
    }

    private void showNewBindingHint(int newCount) {
        // The banner slides up 200 px over 800 ms, stays for 3 s, fades over 500 ms and is then
        // hidden.
        addTextView.setText("您有" + newCount + "条新的绑定企业");
        TranslateAnimation animation = new TranslateAnimation(0, 0, 200, 0);
        animation.setDuration(800);
        addTextView.startAnimation(animation);
        addTextView.setVisibility(View.VISIBLE);
        //添加动画事件监听
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Delays the fade-out by 3 s on the main thread, since animation callbacks arrive
                // there.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                        alphaAnimation.setDuration(500);
                        addTextView.startAnimation(alphaAnimation);
                        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The alpha animation does not persist its end state. Hiding the
                                // view stops it from snapping back to opaque.
                                addTextView.setVisibility(View.GONE);
                            }
                        });
                    }
                }, 3000);
            }
        });
    }

    /**
     * 获取未绑定企业列表
     *
     * @param taxpayerList
     * @return
     */
    public List<TaxpayerModel> getTaxpayerNotBoundList(List<TaxpayerModel> taxpayerList) {
        // Returns a new list of the entries whose bind flag is false, in source order.
        // getTaxpayerBoundList takes the rest, so together they split the input.
        List<TaxpayerModel> notBoundList = new ArrayList<TaxpayerModel>();
        for (TaxpayerModel taxpayerModel : taxpayerList) {
            if (!taxpayerModel.getBdbzValue()) {
                notBoundList.add(taxpayerModel);
            }
        }
        return notBoundList;
    }

    /**
     * 获取已绑定企业列表
     *
     * @param taxpayerList
     * @return
     */
    public List<TaxpayerModel> getTaxpayerBoundList(List<TaxpayerModel> taxpayerList) {
        // Returns a new list of the entries whose bind flag is true, in source order.
        List<TaxpayerModel> boundList = new ArrayList<TaxpayerModel>();
        for (TaxpayerModel taxpayerModel : taxpayerList) {
            if (taxpayerModel.getBdbzValue()) {
                boundList.add(taxpayerModel);
            }
        }
        return boundList;
    }

    /**
     * Asks the server to update the taxpayer's stored data. Success reloads the whole list through
     * loadBoundList. Either way the server's message is toasted, and onFinish removes this
     * method's spinner.
     */
    private void syncTaxpayer(String taxpayerNumber) {
        this.showLoading("同步中...");
        Map<String, String> params = new HashMap<>();
        params.put("taxpayerNumber", taxpayerNumber);
        params.put("action", "update");
        HttpRequest.request(this, ServerUrls.getInstance().getTaxpayerManageUrl(), params, new TaskCallback<ResultT<Void>>() {
            @Override
            public void onSuccess(ResultT<Void> resultT) {
                loadBoundList();
            }

            @Override
            public void onResult(boolean success, int statusCode, String statusMessage) {
                ToastUtils.show(TaxpayerBoundListActivity.this, statusMessage);
            }

            @Override
            public void onFinish() {
                dismissLoading();
            }
        });
    }

    @Override
    public void onMenuItemClick(int position, SwipeMenu menu, int index) {
        // position indexes the main list's current adapter, reached through the same wrapper chain
        // as a row tap.
        HeaderViewListAdapter wrapAdapter = (HeaderViewListAdapter) refreshListView.getListView().getAdapter();
        SwipeMenuAdapter menuAdapter = (SwipeMenuAdapter) wrapAdapter.getWrappedAdapter();
        BoundTaxpayerAdapter adapter = (BoundTaxpayerAdapter) menuAdapter.getAdapter();
        final TaxpayerModel model = (TaxpayerModel) adapter.getItem(position);

        SwipeMenuItem item = menu.getMenuItem(index);
        // Dispatching on the title works whether or not the 标签 item is present, since its presence
        // changes the indexes.
        if ("标签".equals(item.getTitle())) {
            List<TaxpayerTagModel> tags = model.getTaxpayerTags();
            List<Tag> tagList = new ArrayList<>();
            // Each tag's id is its index in the taxpayer's tag list.
            for (int i = 0; i < tags.size(); i++) {
                Tag tag = new Tag(i, tags.get(i).getTagName());
                tag.setTextSize(11);
                tag.setTextColor(R.color.main);
                tag.setBackgroundResId(R.drawable.shape_taxpayer_tag);
                tagList.add(tag);
            }
            tagListView.setTags(tagList);
            // Enabled so that a tap can dismiss the panel through onClick.
            tagsLayout.setEnabled(true);
            ToastUtils.slideIn(TaxpayerBoundListActivity.this, tagsLayout);
        } else if ("同步".equals(item.getTitle())) { //同步企业信息

            syncTaxpayer(model.getTaxpayerNumber());
        } else if ("解绑".equals(item.getTitle())) {
            // Unbinding happens only through the positive button. 取消 just closes the dialog.
            new AlertDialogBuilder(this).builder().setTitle("绑定企业").setMessage("确认解绑\"" + model.getTaxpayerName() + "\"?").
                    setNegativeButton("取消", null).setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unbindTaxpayer(model); //解绑后 状态改变 变成 未绑定 库表与缓存处理
                }
            }).show();
        }

        // The search panel is hidden after any menu action, tags included.
        if (searchPanel != null) {
            searchPanel.hide();
        }
    }

    @Override
    public void setTitle(TextView titleTextView) {
        titleTextView.setText("我的企业");
    }

    @Override
    public void setLeft(View leftView) {
        // Back taps reach onClick, which finishes the activity for R.id.goback.
        leftView.setOnClickListener(this);
    }

    @Override
    public void setRight1(View rightFirstView) {
        Button button = (Button) rightFirstView;
        button.setText("绑定");
        rightFirstView.setOnClickListener(this);
    }

    @Override
    public void setRight(View rightView) {
        // Only the right1 button is used on this page, so the other right slot is hidden.
        rightView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests started with this activity, after super.onDestroy.
        HttpRequest.cancel(this);
    }

    /**
     * Contract for executeTask: runInBackground runs on a new thread, and onFinish runs afterwards
     * on the thread that called executeTask.
     */
    private interface BackgroundTask {
        void runInBackground();
        void onFinish();
    }
}

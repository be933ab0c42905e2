/*
 * Shows the signed-in user's taxpayers that are not yet bound and lets the user bind one by
 * tapping a row, by swiping a row, or from the search panel. onCreate builds the views and calls
 * loadTaxpayers, which first shows any cached not-bound list and then fetches the full list from
 * the server. The server list is split by its bound flag into a bound list and a not-bound list,
 * and both are cached under a namespace built from the user's cellphone. Binding posts bdbz=Y,
 * then moves the taxpayer from the not-bound cache to the bound cache off the main thread, updates
 * the default taxpayer, and redraws the list through a Handler.
 */
package cn.aldenix.nsfwptapp.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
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
import cn.aldenix.nsfwptapp.adapter.TaxpayerListAdapter;
import cn.aldenix.nsfwptapp.config.ServerUrls;
import cn.aldenix.nsfwptapp.callback.titlebar.TitleBarCallback;
import cn.aldenix.nsfwptapp.model.DefaultEnterprise;
import cn.aldenix.nsfwptapp.model.ResultT;
import cn.aldenix.nsfwptapp.model.TaxpayerListModel;
import cn.aldenix.nsfwptapp.model.TaxpayerModel;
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

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves as the click listener for the title bar buttons and the tags layout, as the swipe-menu
 * listener for both the main list and the search panel, and as the title bar callback passed to
 * initTitleBar.
 */
public class TaxpayerNotBoundListActivity extends BaseActivity implements View.OnClickListener, SwipeMenuListView.OnMenuItemClickListener, TitleBarCallback {
    /**
     * Created in initViews with an empty list; showNotBoundList later replaces its data with the
     * same sorted list the main list shows.
     */
    private SearchPanel searchPanel;
    private PullToRefreshListView pullListView;
    /**
     * Clicking it hands the view to ToastUtils.slideOut through onClick.
     */
    private View tagsLayout;
    /**
     * Owns the blocking loading dialog and the confirm dialogs used by loadTaxpayers and
     * showNotBoundList.
     */
    private DialogHelper dialogHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taxpayer_boundlist);
        dialogHelper = new DialogHelper(this);
        initTitleBar(this);
        // initViews must run before loadTaxpayers, because the load reads pullListView and
        // searchPanel as soon as it starts.
        initViews();
        loadTaxpayers();
        checkGuide();
    }

    private void checkGuide() {
        final AppContext appContext = AppContext.getInstance();
        // Reads a flag stored under the "taxpayer_guide" key for this cellphone; an empty value
        // means the guide has not been dismissed yet.
        String guide = CacheUtil.get(this, "taxpayer_guide", appContext.getProperty("user.cellphone"));
        if (!TextUtils.isEmpty(guide)) return;
        findViewById(R.id.layout_guide).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_guide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swallows clicks so the guide overlay blocks the views beneath it
            }
        });
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.layout_guide).setVisibility(View.GONE);
                // Stores a non-empty value, so the early return in checkGuide skips the guide for
                // this cellphone from now on.
                CacheUtil.put(TaxpayerNotBoundListActivity.this, "taxpayer_guide", appContext.getProperty("user.cellphone"), "guide");
            }
        });
    }

    private void loadTaxpayers() {
        final AppContext appContext = AppContext.getInstance();
        // Keys every cache entry to the current user by joining the cellphone with
        // "userinfo_cache"; all the cache reads and writes in this class use this namespace.
        final String namespace = appContext.getProperty("user.cellphone") + "userinfo_cache";
        final TaxpayerListModel not_bound_list = CacheUtil.get(this, namespace, "taxpayer_notboundlist", TaxpayerListModel.class);
        // With no cached entries the user gets the blocking loading dialog; otherwise the cached
        // list is drawn at once and only the pull-to-refresh indicator runs while the request is
        // in flight.
        if (not_bound_list == null || not_bound_list.getTaxpayerList().size() == 0) {
            dialogHelper.showLoading();
        } else {
            showNotBoundList(not_bound_list);
            // Posted so the indicator is switched on through the view's message queue rather than
            // directly from onCreate or onResume.
            pullListView.post(new Runnable() {
                @Override
                public void run() {
                    pullListView.setRefreshing(true);
                }
            });
        }
        HttpRequest.request(TaxpayerNotBoundListActivity.this, ServerUrls.getInstance().taxpayerInfoListUrl(), null, new TaskCallback<ResultT<TaxpayerListModel>>() {

            @Override
            public void onSuccess(ResultT<TaxpayerListModel> resultT) {
                // The list is always re-derived from this full server result, so the cached lists
                // are overwritten rather than merged.
                final TaxpayerListModel taxpayer_list = resultT.getResultData();
                pullListView.post(new Runnable() {
                    @Override
                    public void run() {
                        pullListView.setRefreshing(false);
                    }
                });
                dialogHelper.hideLoading();
                // The server returned no taxpayers at all: the list is emptied, the default
                // taxpayer is cleared, and both cache entries are overwritten with an empty
                // string.
                if (taxpayer_list == null || taxpayer_list.getTaxpayerList().size() == 0) {
                    dialogHelper.showConfirm("暂无可绑定企业,若您需要同步当天备案的企业信息，请使用【新增企业】同步企业信息", "新增企业", new DialogHelper.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            TaxpayerNotBoundListActivity.this.startActivity(new Intent(TaxpayerNotBoundListActivity.this, TaxpayerNewActivity.class));
                        }
                    });
                    pullListView.setAdapter(new TaxpayerListAdapter(TaxpayerNotBoundListActivity.this, new ArrayList<TaxpayerModel>()));
                    appContext.saveDefaultTaxpayer(null);
                    CacheUtil.put(TaxpayerNotBoundListActivity.this, namespace, "taxpayer_boundlist", "");
                    CacheUtil.put(TaxpayerNotBoundListActivity.this, namespace, "taxpayer_notboundlist", "");
                    return;
                }
                // The bound half is cached even though this screen never shows it, so the bound
                // list in the cache matches the latest server data.
                List<TaxpayerModel> taxpayers = getTaxpayerBoundList(taxpayer_list.getTaxpayerList());
                CacheUtil.put(TaxpayerNotBoundListActivity.this, namespace, "taxpayer_boundlist", new TaxpayerListModel(taxpayers));
                // Same server list, now keeping only the entries whose bound flag is false.
                taxpayers = getTaxpayerNotBoundList(taxpayer_list.getTaxpayerList());
                if(taxpayers.size() == 0){
                    dialogHelper.showConfirm("暂无可绑定企业,若您需要同步当天备案的企业信息，请使用【新增企业】同步企业信息", "新增企业", new DialogHelper.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            TaxpayerNotBoundListActivity.this.startActivity(new Intent(TaxpayerNotBoundListActivity.this, TaxpayerNewActivity.class));
                        }
                    });
                    pullListView.setAdapter(new TaxpayerListAdapter(TaxpayerNotBoundListActivity.this, new ArrayList<TaxpayerModel>()));
                    if (searchPanel != null) {
                        searchPanel.setData(new ArrayList());
                    }
                    // The default stays while the bound list cached above still has entries.
                    if (getTaxpayerBoundList(taxpayer_list.getTaxpayerList()).size() == 0) {
                        appContext.saveDefaultTaxpayer(null);
                    }
                    CacheUtil.put(TaxpayerNotBoundListActivity.this, namespace, "taxpayer_notboundlist", "");
                }else{
                    CacheUtil.put(TaxpayerNotBoundListActivity.this, namespace, "taxpayer_notboundlist", new TaxpayerListModel(taxpayers));
                    // Passes the full server list, not the filtered one; showNotBoundList filters
                    // it again and then sorts it.
                    showNotBoundList(taxpayer_list);
                }

            }

            @Override
            public void onResult(boolean success, int code, String msg) {
                pullListView.setRefreshing(false);
                dialogHelper.showConfirm(msg, "重新加载", new DialogHelper.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        loadTaxpayers();
                    }
                });
            }
        });
    }


    private void initViews() {
        pullListView = (PullToRefreshListView) findViewById(R.id.listview);
        tagsLayout = findViewById(R.id.layout_tags);
        tagsLayout.setOnClickListener(this);
        // The main list and the search panel both get a BindMenuCreator, so a swipe on either
        // shows the single bind action.
        pullListView.getListView().setMenuCreator(new BindMenuCreator());
        pullListView.getListView().setOnMenuItemClickListener(this);
        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ListView's adapter is a HeaderViewListAdapter that wraps a SwipeMenuAdapter,
                // which in turn wraps the TaxpayerListAdapter set in showNotBoundList; the row is
                // read from that innermost adapter.
                final TaxpayerModel taxpayer = (TaxpayerModel) (((TaxpayerListAdapter) ((SwipeMenuAdapter) ((HeaderViewListAdapter) (pullListView.getListView().getAdapter())).getWrappedAdapter()).getAdapter()).getItem(position));
                new AlertDialogBuilder(TaxpayerNotBoundListActivity.this)
                        .builder()
                        .setTitle("绑定企业")
                        .setMessage("确认绑定" + "\"" + taxpayer.getTaxpayerName() + "\"" + "?")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bindTaxpayer(taxpayer);
                            }
                        }).show();
            }
        });
        // The refresh indicator on this view is driven from loadTaxpayers through setRefreshing.
        pullListView.setEnabled(false);
        List<TaxpayerModel> taxpayers = new ArrayList<>();
        // The panel starts with an empty list and is filled later through setData in
        // showNotBoundList.
        setupSearchPanel(taxpayers);
    }

    @Override
    public void onClick(View v) {
        // The title bar views passed to setLeft and setRight1 register this listener, and the tags
        // layout registers it in initViews.
        switch (v.getId()) {
            case R.id.head_imgright1:
                startActivity(new Intent(TaxpayerNotBoundListActivity.this, TaxpayerNewActivity.class));
                break;
            case R.id.layout_tags:
                ToastUtils.slideOut(this, v);
                break;
            case R.id.goback:
                finish();
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate on first show and again on every return, for example after adding a
        // taxpayer in TaxpayerNewActivity.
        loadTaxpayers();
    }

    private void showNotBoundList(TaxpayerListModel listModel) {
        // A null or empty model leads to the "no taxpayers to bind" prompt, which offers to open
        // TaxpayerNewActivity, and both the list and the search panel are emptied.
        if (listModel == null || listModel.getTaxpayerList().size() == 0) {
            dialogHelper.showConfirm("暂无可绑定企业,若您需要同步当天备案的企业信息，请使用【新增企业】同步企业信息", "新增企业", new DialogHelper.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    TaxpayerNotBoundListActivity.this.startActivity(new Intent(TaxpayerNotBoundListActivity.this, TaxpayerNewActivity.class));
                }
            });
            pullListView.setAdapter(new TaxpayerListAdapter(this, new ArrayList<TaxpayerModel>()));
            if (searchPanel != null) {
                searchPanel.setData(new ArrayList());
            }
            return;
        }
        List<TaxpayerModel> taxpayers = listModel.getTaxpayerList();
        // Filtering again drops any bound entries that may be in the given model; it also returns
        // a new list, so the sort below does not reorder the model's own list.
        taxpayers = getTaxpayerNotBoundList(taxpayers);
        // Orders rows by name with a Collator for Locale.CHINA, which compares Chinese names by
        // locale rules rather than by raw character codes.
        Collections.sort(taxpayers, new Comparator() {
            Collator collator = Collator.getInstance(Locale.CHINA);

            @Override
            public int compare(Object lhs, Object rhs
            ) {
                return compareByName(((TaxpayerModel) lhs), ((TaxpayerModel) rhs));
            }

            // Maps the collator result to -1, 0 or 1; for example, a raw result of 7 becomes 1 and
            // equal names give 0.
            public int compareByName(TaxpayerModel taxpayer1, TaxpayerModel taxpayer2) {
                int result = 0;
                if (collator.compare(taxpayer1.getTaxpayerName(), taxpayer2.getTaxpayerName()) > 0) {
                    result = 1;
                } else if (collator.compare(taxpayer1.getTaxpayerName(), taxpayer2.getTaxpayerName()) < 0) {
                    result = -1;
                } else {
                    result = 0;
                }
                return result;
            }

        });
        pullListView.setAdapter(new TaxpayerListAdapter(this, taxpayers));
        if (searchPanel != null) {
            // The search panel gets the same sorted list, so a search covers exactly the rows that
            // are displayed.
            searchPanel.setData(taxpayers);
        }
    }

    private void setupSearchPanel(List<TaxpayerModel> taxpayers) {
        searchPanel = new SearchPanel(this, findViewById(R.id.layout_search), findViewById(R.id.layout_anim), findViewById(R.id.detail_header), taxpayers, new SearchPanel.SearchCallback() {
            // Reused across searches and cleared at the start of each one; the row click listener
            // reads it at click time, so it always refers to the latest result.
            List filteredList = new ArrayList<TaxpayerModel>();
            boolean isFilter = false;

            @Override
            public void onTextChanged(String q) {
            }

            @Override
            public void onSearch(ClearEditText edit, ListView listView, List<?> list, View indicator) {
                filteredList.clear();
                if (edit.getText().length() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        // A row matches if the trimmed query occurs in its name, then in its
                        // taxpayer number, then in its shxydm, and empty or null fields count as
                        // "". The else-if chain adds each row at most once. For example, "9131"
                        // can match through the number even when the name does not contain it.
                        // Input that is only spaces trims to "", which every string contains, so
                        // every row matches.
                        if ((TextUtils.isEmpty(((TaxpayerModel) (list.get(i))).getTaxpayerName()) ? "" : ((TaxpayerModel) (list.get(i))).getTaxpayerName()).contains(edit.getText().toString().trim())) {
                            filteredList.add(list.get(i));
                        } else if ((TextUtils.isEmpty(((TaxpayerModel) (list.get(i))).getTaxpayerNumber()) ? "" : ((TaxpayerModel) (list.get(i))).getTaxpayerNumber()).contains(edit.getText().toString().trim())) {
                            filteredList.add(list.get(i));
                        } else if ((TextUtils.isEmpty(((TaxpayerModel) (list.get(i))).getShxydm()) ? "" : ((TaxpayerModel) (list.get(i))).getShxydm()).contains(edit.getText().toString().trim())) {
                            filteredList.add(list.get(i));
                        }
                    }
                    if (filteredList.size() > 0) {
                        isFilter = true;

                        listView.setVisibility(View.VISIBLE);
                        listView.setAdapter(new TaxpayerListAdapter(TaxpayerNotBoundListActivity.this, filteredList));
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The panel is hidden first, and then the same bind confirmation
                                // used by the main list is shown.
                                searchPanel.hide();
                                onTaxpayerSelected((TaxpayerModel) filteredList.get(position));
                            }
                        });
                    } else {
                        // No match hides the result list but keeps its space in the layout
                        // (INVISIBLE rather than GONE).
                        isFilter = false;
                        listView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    isFilter = false;
                    listView.setVisibility(View.INVISIBLE);
                }
                // The clear control is visible only while a non-empty result is shown.
                searchPanel.updateState(isFilter);
            }


            public void onTaxpayerSelected(final TaxpayerModel taxpayer) {
                new AlertDialogBuilder(TaxpayerNotBoundListActivity.this)
                        .builder()
                        .setTitle("绑定企业")
                        .setMessage("确认绑定" + "\"" + taxpayer.getTaxpayerName() + "\"" + "?")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bindTaxpayer(taxpayer);
                            }
                        }).show();
            }
        });
        searchPanel.setFilter(1, "税号/企业名称");
        // Gives search results the same swipe bind item as the main list; their menu clicks also
        // reach onMenuItemClick.
        searchPanel.setMenuCreator(new BindMenuCreator());
        searchPanel.setOnMenuItemClickListener(this);
    }

    /**
     * Partitions on getBdbzValue(); together with getTaxpayerNotBoundList, each taxpayer lands in
     * exactly one of the two lists, and an empty input gives an empty list.
     */
    public List<TaxpayerModel> getTaxpayerBoundList(List<TaxpayerModel> taxpayers) {
        List<TaxpayerModel> boundList = new ArrayList<>();
        for (TaxpayerModel taxpayerModel : taxpayers) {
            if (taxpayerModel.getBdbzValue()) {
                boundList.add(taxpayerModel);
            }
        }
        return boundList;
    }

    public List<TaxpayerModel> getTaxpayerNotBoundList(List<TaxpayerModel> taxpayers) {
        List<TaxpayerModel> notBoundList = new ArrayList<>();
        for (TaxpayerModel taxpayerModel : taxpayers) {
            if (!taxpayerModel.getBdbzValue()) {
                notBoundList.add(taxpayerModel);
            }
        }
        return notBoundList;
    }


    @Override
    public void onMenuItemClick(int position, SwipeMenu menu, int index) {
        // The row is read through the same adapter chain as in the item click listener in
        // initViews.
        final TaxpayerModel taxpayer = (TaxpayerModel) ((TaxpayerListAdapter) ((SwipeMenuAdapter) ((HeaderViewListAdapter) (pullListView.getListView().getAdapter())).getWrappedAdapter()).getAdapter()).getItem(position);
        // Compares against the title set in BindMenuCreator, so this branch runs only for the bind
        // item.
        if ("绑定".equals(menu.getMenuItem(index).getTitle())) {
            new AlertDialogBuilder(TaxpayerNotBoundListActivity.this)
                    .builder()
                    .setTitle("绑定企业")
                    .setMessage("确认绑定" + "\"" + taxpayer.getTaxpayerName() + "\"" + "?")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bindTaxpayer(taxpayer);
                        }
                    }).show();
        }
        // The search panel is hidden after any menu click, whichever item was chosen.
        if (searchPanel != null) {
            searchPanel.hide();
        }
    }

    private void bindTaxpayer(final TaxpayerModel taxpayer) {
        showLoading("绑定中...");
        // bdbz "Y" asks the server to mark this taxpayer as bound; it is identified by its
        // roleCode and djxh.
        Map<String, String> params = new HashMap<>();
        params.put("bdbz", "Y");
        params.put("roleCode", taxpayer.getRoleCode());
        params.put("djxh", taxpayer.getDjxh());
        HttpRequest.request(TaxpayerNotBoundListActivity.this, ServerUrls.getInstance().taxpayerBdbzUrl(), params, new TaskCallback<ResultT<Void>>() {
            @Override
            public void onSuccess(ResultT<Void> resultT) {


                // Created in onSuccess with no looper argument, so it belongs to the looper of the
                // thread that runs onSuccess, and the UI update in handleMessage happens there
                // rather than on the worker thread.
                final Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        dismissLoading();
                        showNotBoundList((TaxpayerListModel) msg.obj);
                    }
                };
                // The cache reads and writes run on a separate thread, and the redraw is handed
                // back through the handler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        AppContext appContext = AppContext.getInstance();
                        String namespace = appContext.getProperty("user.cellphone") + "userinfo_cache";
                        // The not-bound list returned here, with the bound taxpayer removed, is
                        // what the handler redraws.
                        TaxpayerListModel notBoundList = removeFromNotBound(taxpayer, namespace);
                        saveBoundTaxpayer(taxpayer, namespace);
                        Message msg = new Message();
                        msg.obj = notBoundList;
                        handler.sendMessage(msg);

                    }
                }).start();
            }

            // Moves the taxpayer into the cached bound list, using the taxpayer number to avoid
            // duplicates. It also sets the taxpayer's own bdbz to "Y", whether or not it was
            // already cached.
            private void saveBoundTaxpayer(TaxpayerModel taxpayer, String namespace) {
                boolean isExists = false;
                TaxpayerListModel entities_list = CacheUtil.get(TaxpayerNotBoundListActivity.this, namespace, "taxpayer_boundlist", TaxpayerListModel.class);
                if (entities_list == null) {
                    entities_list = new TaxpayerListModel();
                }
                List<TaxpayerModel> entities = entities_list.getTaxpayerList();
                for (TaxpayerModel entity_cache : entities) {
                    if (entity_cache.getTaxpayerNumber().equals(taxpayer.getTaxpayerNumber())) {
                        isExists = true;
                        break;
                    }
                }
                taxpayer.setBdbz("Y");
                if (!isExists) {
                    entities.add(taxpayer);
                }
                CacheUtil.put(TaxpayerNotBoundListActivity.this, namespace, "taxpayer_boundlist", new TaxpayerListModel(entities));

                // entities always holds at least this taxpayer at this point, so
                // updateDefaultTaxpayer can safely read entities.get(0).
                updateDefaultTaxpayer(entities);
            }

            // Removes the first cached entry with the same taxpayer number, saves the list, and
            // returns it; a missing cache entry leads to an empty model being saved.
            private TaxpayerListModel removeFromNotBound(TaxpayerModel taxpayer, String namespace) {
                TaxpayerListModel entities_list = CacheUtil.get(TaxpayerNotBoundListActivity.this, namespace, "taxpayer_notboundlist", TaxpayerListModel.class);
                if (entities_list == null) {
                    entities_list = new TaxpayerListModel();
                }
                List<TaxpayerModel> lists = entities_list.getTaxpayerList();
                for (TaxpayerModel model : lists
                ) {
                    if (model.getTaxpayerNumber().equals(taxpayer.getTaxpayerNumber())) {
                        // Safe only because of the break that follows: removing an element while
                        // the for-each loop goes on would make the next iteration fail with
                        // ConcurrentModificationException.
                        lists.remove(model);
                        break;
                    }
                }

                CacheUtil.put(TaxpayerNotBoundListActivity.this, namespace, "taxpayer_notboundlist", entities_list);
                return entities_list;
            }

            // Keeps the current default if its number is still in the bound list, refreshing it
            // from that entry; otherwise the first bound entry becomes the default. For example,
            // with default "A" and bound [B, A], A is saved again; with default "C", B is saved.
            private void updateDefaultTaxpayer(List<TaxpayerModel> entities) {
                AppContext appContext = AppContext.getInstance();
                DefaultEnterprise defaultEnterprise = appContext.getDefaultTaxpayer();
                if (!TextUtils.isEmpty(defaultEnterprise.getTaxpayerNumber())) {
                    boolean isFound = false;

                    for (TaxpayerModel entity : entities
                    ) {
                        if (defaultEnterprise.getTaxpayerNumber().equals(entity.getTaxpayerNumber())) {
                            appContext.saveDefaultTaxpayer(new DefaultEnterprise(entity));
                            isFound = true;
                            break;
                        }
                    }
                    if (!isFound) {
                        appContext.saveDefaultTaxpayer(new DefaultEnterprise(entities.get(0)));
                    }
                } else {
                    appContext.saveDefaultTaxpayer(new DefaultEnterprise(entities.get(0)));
                }
            }

            @Override
            public void onResult(boolean success, int code, String msg) {
                dismissLoading();
                ToastUtils.show(TaxpayerNotBoundListActivity.this, msg);
            }


        });
    }

    @Override
    public void setTitle(TextView txt_head_title) {
        txt_head_title.setText("绑定企业");
    }

    @Override
    public void setLeft(View left) {
        left.setOnClickListener(this);
    }

    @Override
    public void setRight(View right) {
        // Only the second right slot, set up in setRight1, is used; this slot is hidden.
        right.setVisibility(View.GONE);
    }

    @Override
    public void setRight1(View right1) {
        ((TextView) right1).setText("新增");
        // This button is handled by the head_imgright1 case in onClick, which opens
        // TaxpayerNewActivity.
        right1.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the requests that were issued with this activity as their context.
        HttpRequest.cancel(this);
    }

    /**
     * Builds the single swipe action shared by the main list and the search panel. Its title "绑定"
     * is the string onMenuItemClick checks, so the two must stay the same.
     */
    private class BindMenuCreator implements SwipeMenuCreator {
        @Override
        public void create(SwipeMenu menu, Object swipeMenuView) {
            SwipeMenuItem bindItem = new SwipeMenuItem(
                    TaxpayerNotBoundListActivity.this);
            bindItem.setBackgroundColor(Color.parseColor("#19C2AC"));
            bindItem.setTitleColor(Color.WHITE);
            bindItem.setTitleSize(16);
            // The 90 dp width is converted to pixels for the current screen density.
            bindItem.setWidth(DensityUtil.dpToPx(TaxpayerNotBoundListActivity.this, 90.0F));
            bindItem.setTitle("绑定");
            menu.addMenuItem(bindItem);
        }
    }
}

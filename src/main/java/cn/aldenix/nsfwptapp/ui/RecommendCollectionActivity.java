/*
 * Fetches the user's collected pages from the backend once in onCreate and lists them by title;
 * tapping a row opens that page's url in CurrencyWebViewActivity. The request's callback shows the
 * loading indicator in onStart, fills the list and toggles the empty text on success, toasts the
 * message on failure, and hides the indicator in onFinish. The activity is the request tag, so
 * onDestroy's cancel drops any answer still in flight, and with it onFinish.
 */
package cn.aldenix.nsfwptapp.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.aldenix.nsfwptapp.R;
import cn.aldenix.nsfwptapp.callback.titlebar.TitleBarCallback;
import cn.aldenix.nsfwptapp.config.ServerUrls;
import cn.aldenix.nsfwptapp.model.ResultT;
import cn.aldenix.nsfwptapp.util.HttpRequest;
import cn.aldenix.nsfwptapp.util.TaskCallback;
import cn.aldenix.nsfwptapp.util.ToastUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 我的收藏: the user's collected pages from the backend; a tap opens the page.
 */
public class RecommendCollectionActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, TitleBarCallback {

    /** One collected page. */
    static class Item {
        String title;
        String url;

        @Override
        public String toString() {
            // ArrayAdapter shows each row's toString, so returning title makes the title the row's
            // text.
            return title;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_collection);
        initTitleBar(this);
        final ListView listView = (ListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        // Sends an empty form tagged with this activity; HttpRequest adds the session token itself
        // when logged in.
        HttpRequest.request(this, ServerUrls.getInstance().collectionListUrl(), new HashMap<String, String>(),
                new TaskCallback<ResultT<List<Item>>>() {
                    @Override
                    public void onStart() {
                        // Runs at once, because onCreate is on the main thread and HttpRequest
                        // calls onStart directly in that case.
                        showLoading();
                    }

                    @Override
                    public void onSuccess(ResultT<List<Item>> result) {
                        List<Item> items = result.getResultData();
                        listView.setAdapter(new ArrayAdapter<>(RecommendCollectionActivity.this,
                                android.R.layout.simple_list_item_1, items));
                        // The empty-state text shows only when the server returns zero items.
                        findViewById(R.id.text_empty).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onResult(boolean success, int code, String msg) {
                        // HttpRequest calls onResult only on failure, with the server's resultMsg
                        // or its generic network-error text.
                        ToastUtils.show(RecommendCollectionActivity.this, msg);
                    }

                    @Override
                    public void onFinish() {
                        dismissLoading();
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Item item = (Item) parent.getItemAtPosition(position);
        CurrencyWebViewActivity.start(this, item.url, item.title);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancelling first means a late answer neither touches the destroyed list nor calls
        // onFinish.
        HttpRequest.cancel(this);
        super.onDestroy();
    }

    @Override
    public void setTitle(TextView title) {
        title.setText("我的收藏");
    }

    @Override
    public void setLeft(View left) {
        left.setOnClickListener(this);
    }

    @Override
    public void setRight(View right) {
        right.setVisibility(View.GONE);
    }

    @Override
    public void setRight1(View right1) {
        right1.setVisibility(View.GONE);
    }
}

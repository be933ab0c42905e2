/*
 * Runs the home screen with three tabs. The message tab is a list built here from Hyphenate
 * conversations, and the other two are fragments kept in the fragment manager by tag. selectTab is
 * the only place that switches tabs, and it records currentTab, which onKeyDown uses to send keys
 * to the visible fragment. rows backs the list adapter and is rebuilt in place on every resume.
 */
package cn.aldenix.nsfwptapp.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.aldenix.nsfwptapp.R;
import cn.aldenix.nsfwptapp.ui.fragment.PageTrackingFragment;
import cn.aldenix.nsfwptapp.ui.fragment.UserHomeFragment;
import cn.aldenix.nsfwptapp.ui.fragment.UserInfoFragment;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页: tabs 消息 (the message list from the chat store), 我的 (UserHomeFragment) and 更多
 * (UserInfoFragment). Fragments are added on first use, then shown/hidden.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These tags find the fragments in the fragment manager, and they also decide which fragment
     * class showOrHide creates.
     */
    private static final String TAG_USER = "user";
    private static final String TAG_MORE = "more";

    /**
     * The SimpleAdapter holds this very list, so it must be cleared and refilled, never replaced,
     * or the adapter would keep showing the old rows.
     */
    private final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
    private SimpleAdapter messageAdapter;
    /**
     * Holds the view id of the selected tab, not a position.
     */
    private int currentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ListView messageList = (ListView) findViewById(R.id.list_message);
        messageList.setEmptyView(findViewById(R.id.text_message_empty));
        messageAdapter = new SimpleAdapter(this, rows, R.layout.item_message,
                new String[]{"name", "text"}, new int[]{R.id.text_name, R.id.text_content});
        messageList.setAdapter(messageAdapter);
        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row passes both its id and its displayed name, so ChatActivity titles itself
                // without another lookup.
                startActivity(new Intent(MainActivity.this, ChatActivity.class)
                        .putExtra("userId", rows.get(position).get("userId"))
                        .putExtra("userName", rows.get(position).get("name")));
            }
        });
        findViewById(R.id.tab_message).setOnClickListener(this);
        findViewById(R.id.tab_user).setOnClickListener(this);
        findViewById(R.id.tab_more).setOnClickListener(this);
        // The message tab is selected first, and no fragment is created until another tab is
        // chosen.
        selectTab(R.id.tab_message);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is rebuilt on every return, e.g. after leaving a chat screen, so new
        // conversations and last messages show up.
        refeshMessageList();
    }

    @Override
    public void onClick(View v) {
        selectTab(v.getId());
    }

    /**
     * 刷新消息列表: one row per sender, the latest first, with the name from the "easemob_name"
     * preferences (else the sender id) and the last message's text.
     */
    public void refeshMessageList() {
        rows.clear();
        SharedPreferences names = getSharedPreferences("easemob_name", MODE_PRIVATE);
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            Map<String, String> row = new HashMap<String, String>();
            row.put("userId", conversation.conversationId());
            row.put("name", names.getString(conversation.conversationId(), conversation.conversationId()));
            row.put("text", messageText(conversation.getLastMessage()));
            // Each row is inserted at the front, so the list shows conversations in the reverse of
            // the map's iteration order.
            rows.add(0, row);
        }
        messageAdapter.notifyDataSetChanged();
    }

    /**
     * The text of a message's body, or "".
     */
    static String messageText(EMMessage message) {
        String text = message.getBody() != null ? message.getBody().getMessage() : null;
        // Both a missing body and a body without text give "", so the adapter never receives null.
        return text != null ? text : "";
    }

    /**
     * Shows the page of the tab {@code tabId} and hides the others.
     */
    private void selectTab(int tabId) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        showOrHide(fm, transaction, TAG_USER, tabId == R.id.tab_user);
        showOrHide(fm, transaction, TAG_MORE, tabId == R.id.tab_more);
        transaction.commit();

        // The message list is a plain layout rather than a fragment, so it is toggled by
        // visibility outside the transaction.
        findViewById(R.id.layout_message).setVisibility(tabId == R.id.tab_message ? View.VISIBLE : View.GONE);
        for (int id : new int[]{R.id.tab_message, R.id.tab_user, R.id.tab_more}) {
            TextView tab = (TextView) findViewById(id);
            tab.setSelected(id == tabId);
            // The selected tab takes R.color.main and the other tabs take grey 0xFF666666.
            tab.setTextColor(id == tabId ? getResources().getColor(R.color.main) : 0xFF666666);
        }
        currentTab = tabId;
    }

    private void showOrHide(FragmentManager fm, FragmentTransaction transaction, String tag, boolean show) {
        Fragment fragment = fm.findFragmentByTag(tag);
        // A fragment is created only when its tab is first shown. Any tag other than TAG_USER
        // creates UserInfoFragment, which is right only because just two tags are passed here.
        if (show && fragment == null) {
            transaction.add(R.id.main_content, TAG_USER.equals(tag) ? new UserHomeFragment() : new UserInfoFragment(), tag);
        } else if (show) {
            transaction.show(fragment);
        } else if (fragment != null) {
            transaction.hide(fragment);
        }
    }

    /**
     * The selected tab's fragment gets the key first.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The message tab has no fragment, so keys pressed there go straight to the default
        // handling.
        Fragment fragment = currentTab == R.id.tab_message ? null : getSupportFragmentManager()
                .findFragmentByTag(currentTab == R.id.tab_user ? TAG_USER : TAG_MORE);
        // A fragment that returns true from handleKeyEvent consumes the key. Otherwise the default
        // handling runs, e.g. back closes the screen.
        if (fragment instanceof PageTrackingFragment
                && ((PageTrackingFragment) fragment).handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

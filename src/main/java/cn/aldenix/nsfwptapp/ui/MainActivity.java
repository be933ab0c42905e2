package cn.aldenix.nsfwptapp.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.aldenix.nsfwptapp.R;
import cn.aldenix.nsfwptapp.ui.fragment.PageTrackingFragment;
import cn.aldenix.nsfwptapp.ui.fragment.UserHomeFragment;
import cn.aldenix.nsfwptapp.ui.fragment.UserInfoFragment;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 首页: tabs 消息 (the message list from the chat store), 我的 (UserHomeFragment) and 更多
 * (UserInfoFragment). The fragments are added on first use and then shown/hidden, so each one
 * reports page start/end through onHiddenChanged.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG_USER = "user";
    private static final String TAG_MORE = "more";
    private static final String STATE_TAB = "tab";

    private View messageView;
    private MessageAdapter messageAdapter;
    private TextView[] tabViews;
    /**
     * Id of the selected tab view.
     */
    private int currentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        messageView = findViewById(R.id.layout_message);
        ListView messageList = (ListView) findViewById(R.id.list_message);
        messageList.setEmptyView(findViewById(R.id.text_message_empty));
        messageAdapter = new MessageAdapter();
        messageList.setAdapter(messageAdapter);
        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openChat(messageAdapter.getItem(position));
            }
        });

        tabViews = new TextView[]{(TextView) findViewById(R.id.tab_message),
                (TextView) findViewById(R.id.tab_user), (TextView) findViewById(R.id.tab_more)};
        for (TextView tab : tabViews) {
            tab.setOnClickListener(this);
        }
        selectTab(savedInstanceState != null
                ? savedInstanceState.getInt(STATE_TAB, R.id.tab_message) : R.id.tab_message);
    }

    /**
     * New messages may have been saved while another page was on top.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refeshMessageList();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_TAB, currentTab);
    }

    @Override
    public void onClick(View v) {
        selectTab(v.getId());
    }

    /**
     * 刷新消息列表: one row per sender (conversation), the latest first, with the name cached in
     * the "easemob_name" preferences (the sender id when none) and the last message's text.
     */
    public void refeshMessageList() {
        List<EMConversation> conversations = new ArrayList<EMConversation>(
                EMClient.getInstance().chatManager().getAllConversations().values());
        List<MessageRow> rows = new ArrayList<MessageRow>();
        for (EMConversation conversation : conversations) {
            EMMessage last = conversation.getLastMessage();
            if (last != null) {
                rows.add(new MessageRow(conversation.conversationId(), displayName(conversation.conversationId()),
                        messageText(last), last.getMsgTime()));
            }
        }
        Collections.sort(rows, new Comparator<MessageRow>() {
            @Override
            public int compare(MessageRow a, MessageRow b) {
                return a.time == b.time ? 0 : (a.time > b.time ? -1 : 1);
            }
        });
        messageAdapter.setRows(rows);
    }

    private String displayName(String userId) {
        SharedPreferences names = getSharedPreferences("easemob_name", 0);
        String name = names.getString(userId, null);
        return TextUtils.isEmpty(name) ? userId : name;
    }

    /**
     * The text of a message's body; empty for a body without text.
     */
    static String messageText(EMMessage message) {
        EMMessageBody body = message.getBody();
        if (body instanceof EMTextMessageBody) {
            String text = ((EMTextMessageBody) body).getMessage();
            return text != null ? text : "";
        }
        return "";
    }

    private void openChat(MessageRow row) {
        startActivity(new Intent(this, ChatActivity.class)
                .putExtra("chatType", 4)
                .putExtra("userId", row.userId)
                .putExtra("userName", row.name));
    }

    /**
     * Shows the page of the tab with id {@code tabId} and hides the others.
     */
    private void selectTab(int tabId) {
        if (tabId == currentTab) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        showOrHide(fm, transaction, TAG_USER, tabId == R.id.tab_user);
        showOrHide(fm, transaction, TAG_MORE, tabId == R.id.tab_more);
        transaction.commit();

        boolean messageTab = tabId == R.id.tab_message;
        messageView.setVisibility(messageTab ? View.VISIBLE : View.GONE);
        for (TextView tab : tabViews) {
            boolean selected = tab.getId() == tabId;
            tab.setSelected(selected);
            tab.setTextColor(selected ? getResources().getColor(R.color.main) : 0xFF666666);
        }
        currentTab = tabId;
        if (messageTab) {
            refeshMessageList();
        }
    }

    private void showOrHide(FragmentManager fm, FragmentTransaction transaction, String tag, boolean show) {
        Fragment fragment = fm.findFragmentByTag(tag);
        if (show) {
            if (fragment == null) {
                fragment = TAG_USER.equals(tag) ? new UserHomeFragment() : new UserInfoFragment();
                transaction.add(R.id.main_content, fragment, tag);
            } else {
                transaction.show(fragment);
            }
        } else if (fragment != null) {
            transaction.hide(fragment);
        }
    }

    /**
     * The fragment of the selected tab, or null on the message tab.
     */
    private Fragment currentFragment() {
        if (currentTab == R.id.tab_user) {
            return getSupportFragmentManager().findFragmentByTag(TAG_USER);
        } else if (currentTab == R.id.tab_more) {
            return getSupportFragmentManager().findFragmentByTag(TAG_MORE);
        }
        return null;
    }

    /**
     * The current fragment gets the key first; what it does not consume goes to the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment fragment = currentFragment();
        if (fragment instanceof PageTrackingFragment
                && ((PageTrackingFragment) fragment).handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private static class MessageRow {
        final String userId;
        final String name;
        final String text;
        final long time;

        MessageRow(String userId, String name, String text, long time) {
            this.userId = userId;
            this.name = name;
            this.text = text;
            this.time = time;
        }
    }

    private class MessageAdapter extends BaseAdapter {
        private List<MessageRow> rows = new ArrayList<MessageRow>();

        void setRows(List<MessageRow> rows) {
            this.rows = rows;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public MessageRow getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.item_message, parent, false);
            MessageRow row = rows.get(position);
            ((TextView) view.findViewById(R.id.text_name)).setText(row.name);
            ((TextView) view.findViewById(R.id.text_content)).setText(row.text);
            return view;
        }
    }
}

package cn.aldenix.nsfwptapp.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.aldenix.nsfwptapp.R;
import cn.aldenix.nsfwptapp.callback.titlebar.TitleBarCallback;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天: the stored messages of one sender, oldest first. Extras: "userId" (the sender; without it
 * the declaration messages, which PushMessageHandler.pushSbMessage saves under the sender
 * 申报消息), "userName" (the title; without it the cached sender name), "chatType".
 */
public class ChatActivity extends BaseActivity implements TitleBarCallback {
    /**
     * The sender all declaration messages are saved under.
     */
    private static final String DECLARATION_SENDER = "申报消息";

    private String userId;
    private String userName;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        userId = getIntent().getStringExtra("userId");
        if (TextUtils.isEmpty(userId)) {
            userId = DECLARATION_SENDER;
        }
        userName = getIntent().getStringExtra("userName");
        if (TextUtils.isEmpty(userName)) {
            userName = getSharedPreferences("easemob_name", 0).getString(userId, userId);
        }
        initTitleBar(this);

        ListView listView = (ListView) findViewById(R.id.list_chat);
        adapter = new ArrayAdapter<String>(this, R.layout.item_chat, R.id.text_content,
                new ArrayList<String>());
        listView.setAdapter(adapter);
    }

    /**
     * Messages saved while this page was away are shown when it comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadMessages();
    }

    private void loadMessages() {
        List<String> texts = new ArrayList<String>();
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(userId);
        if (conversation != null) {
            for (EMMessage message : conversation.getAllMessages()) {
                texts.add(MainActivity.messageText(message));
            }
        }
        adapter.clear();
        adapter.addAll(texts);
    }

    @Override
    public void setTitle(TextView title) {
        title.setText(userName);
    }

    @Override
    public void setLeft(View left) {
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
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

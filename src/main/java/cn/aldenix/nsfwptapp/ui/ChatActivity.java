/*
 * Shows one conversation from the Hyphenate chat store as plain text lines, one message per row.
 * The list is reloaded on every resume, so messages stored while the screen was hidden appear on
 * return. The userId chosen in onCreate drives both the store lookup and the cached name lookup in
 * setTitle.
 */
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

/**
 * 聊天: the stored messages of sender "userId", oldest first; without one, those of 申报消息
 * (where PushMessageHandler.pushDeclarationMessage saves them). Titled "userName", else the cached name.
 */
public class ChatActivity extends BaseActivity implements TitleBarCallback {
    private String userId;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        userId = getIntent().getStringExtra("userId");
        if (TextUtils.isEmpty(userId)) {
            userId = "申报消息";
        }
        // initTitleBar calls setTitle, which reads userId, so this call has to come after the
        // fallback above.
        initTitleBar(this);
        adapter = new ArrayAdapter<String>(this, R.layout.item_chat, R.id.text_content);
        ((ListView) findViewById(R.id.list_chat)).setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before refilling; without this, each resume would append a second copy of every
        // message.
        adapter.clear();
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(userId);
        // The null check covers an id that has no stored conversation, which leaves the list
        // empty.
        if (conversation != null) {
            for (EMMessage message : conversation.getAllMessages()) {
                // messageText turns a body without text into "", so such messages show as blank
                // rows rather than failing.
                adapter.add(MainActivity.messageText(message));
            }
        }
    }

    @Override
    public void setTitle(TextView title) {
        String userName = getIntent().getStringExtra("userName");
        title.setText(TextUtils.isEmpty(userName)
                ? getSharedPreferences("easemob_name", MODE_PRIVATE).getString(userId, userId) : userName);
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
        // Both right-side title bar buttons are hidden, since this screen offers no action there.
        right.setVisibility(View.GONE);
    }

    @Override
    public void setRight1(View right1) {
        right1.setVisibility(View.GONE);
    }
}

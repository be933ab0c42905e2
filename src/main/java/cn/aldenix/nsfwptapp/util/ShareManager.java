package cn.aldenix.nsfwptapp.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

/** Shares a page through the platform's share sheet: plain text holding the text and the page URL. */
public class ShareManager {
    private static final ShareManager INSTANCE = new ShareManager();

    public static ShareManager getInstance() {
        return INSTANCE;
    }

    public void share(Activity activity, String url, String title, String text, String msgId) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(text) ? url : text + "\n" + url);
        activity.startActivity(Intent.createChooser(send, "分享到"));
    }
}

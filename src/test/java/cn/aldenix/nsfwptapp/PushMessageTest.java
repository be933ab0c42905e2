/*
 * Sends push messages through GeTuiIntentService and PushMessageHandler and checks what the user
 * then sees. That includes each notification's target screen and extras, the rows of
 * MainActivity's and ChatActivity's lists, and the attributes stored on chat messages. push and
 * deliver build a JSON payload in single quotes, swap them for double quotes, start the service
 * and run the main looper. describe reads the intent saved inside a notification's content
 * PendingIntent. A fresh backend is started for each test.
 */
package cn.aldenix.nsfwptapp;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import cn.aldenix.nsfwptapp.model.DefaultEnterprise;
import cn.aldenix.nsfwptapp.model.PushMessageJsonBean;
import cn.aldenix.nsfwptapp.server.BackendServer;
import cn.aldenix.nsfwptapp.service.GeTuiIntentService;
import cn.aldenix.nsfwptapp.ui.ChatActivity;
import cn.aldenix.nsfwptapp.ui.DeclarationResultActivity;
import cn.aldenix.nsfwptapp.ui.MainActivity;
import cn.aldenix.nsfwptapp.util.PushMessageHandler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pushWhileLoggedOutDoesNothing() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // While logged out, the push posts no notification and adds no row to the message list.
        assertEquals("none", push("notifyMsg", "'msgSenderName':'out1','msgContent':'x'"));
        assertFalse(rows(main).contains("out1"));
    }

    @Test
    public void eachActionPostsItsNotificationAndRefreshesTheList() throws Exception {
        // The default taxpayer saved here comes back later as the taxpayerName extra of the
        // declaration result.
        TestSupport.login();
        AppContext.getInstance().saveDefaultTaxpayer(new Gson().fromJson("{'taxpayerName':'Acme'}", DefaultEnterprise.class));
        // Main is left paused, so the new message must appear in its list only after resume.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().pause();
        Robolectric.buildActivity(ChatActivity.class).setup();
        // A declarationMsg carrying only passwordMsg must post a notification that opens
        // ChatActivity without a userId extra.
        assertEquals("ChatActivity|null", push("declarationMsg", "'passwordMsg':'pw2'", "userId"));
        assertFalse(rows(main.get()).contains("pw2"));
        main.resume();
        // The row shows the declaration heading followed by the password message.
        assertTrue(rows(main.get()).contains("申报消息:pw2|"));

        // Image-text and long-text messages both open the web view with the URL, title and message
        // id.
        for (String action : new String[]{"imgTextMsg", "longTextMsg"}) {
            assertEquals("CurrencyWebViewActivity|http://localhost/a|Ti|m2", push(action,
                    "'msgId':'m2','msgTitle':'Ti','msgUrl':'http://localhost/a'", "url", "title", "msgId"));
        }
        for (String action : new String[]{"taxMsg", "shortTextMsg"}) {
            assertEquals("ChatActivity|s2|Tax", push(action, "'msgSenderId':'s2','msgSenderName':'Tax'", "userId", "userName"));
        }
        assertEquals("ChatActivity|sys2", push("notifyMsg", "'msgSenderName':'sys2','msgContent':'n2'", "userId"));
        assertTrue(rows(main.get()).contains("sys2:n2|"));
        assertEquals("DeclarationResultActivity|ok|<b>ok</b>|vat|dt|true|Acme", push("declarationMsg",
                "'title':'ok','msg':'<b>ok</b>','taxMsg':'vat','detailInfo':'dt','success':true",
                "title", "msg", "taxName", "detailInfo", "flag", "taxpayerName"));
        // Delivering a second declarationMsg must leave the first notification's saved intent and
        // extras unchanged.
        Notification older = notifications().get(0);
        deliver("declarationMsg", "'title':'later'");
        assertEquals("DeclarationResultActivity|ok", describe(older, "title"));
        push("taxMsg", "'msgSenderId':'s2'");
        older = notifications().get(0);
        deliver("taxMsg", "'msgSenderId':'s3'");
        // The same holds for chat notifications from different senders: the older one still opens
        // s2.
        assertEquals("ChatActivity|s2", describe(older, "userId"));
    }

    @Test
    public void otherSavesStoreTheirMessageWithSenderAndShowInTheList() {
        // Saves go straight through the handler, with no service and no notification.
        PushMessageHandler handler = new PushMessageHandler(app);
        handler.pushNews(json("n3", "News"));
        handler.pushPublicNumberMessage(json("p3", "Pub"));
        handler.pushNotificationWithId(json("w3", "Cast"));
        handler.pushPublicNumberWithoutId(json("o3", "Pub2"));
        handler.pushActionMessage(json("a3", "Act"), "open");
        handler.pushNewsCard(json("c3", "Card"));

        // The expected string reads avatar, subscription flag, public-number flag, then each key.
        // News carries the image, title, summary (the content) and URL.
        assertEquals("av|true|false|img|Tn3|Cn3|u", attributes("n3", "img_title", "tv_title", "tv_summary", "tv_url"));
        assertEquals("av|false|true|null", attributes("p3", "messageId"));
        assertEquals("av|true|false|id|u", attributes("w3", "messageId", "tv_url"));
        assertEquals("av|false|true|", attributes("o3", "messageId"));
        // The action message is found under the name Act rather than a sender id, and it caches no
        // avatar.
        assertEquals("null|true|false|open", attributes("Act", "action"));
        assertEquals("av|true|false|null|u|", attributes("c3", "img_title", "tv_url", "messageId"));
        String rows = rows(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Each row is the sender name, a colon, then the title for news, notifications and cards,
        // or the content for public-number and action messages.
        for (String row : new String[]{"News:Tn3", "Pub:Cp3", "Cast:Tw3", "Pub2:Co3", "Act:Ca3", "Card:Tc3"}) {
            assertTrue(row, rows.contains(row + "|"));
        }
    }

    @Test
    public void chatShowsTheConversationOfItsUser() {
        PushMessageHandler handler = new PushMessageHandler(app);
        handler.pushNews(json("chat4", "Help"));
        handler.pushPublicNumberMessage(json("chat4", "Help"));
        handler.pushDeclarationMessage(PushMessageJsonBean.parse("{'pushMessageJson':{'taxMsg':'sb4'}}").getPushMessageJson());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.list_message)).performItemClick(null,
                Arrays.asList(rows(main).split("\\|")).indexOf("Help:Cchat4"), 0);
        Activity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The chat screen is titled with the sender's name. Its rows have no name prefix and list
        // both saved messages.
        assertEquals("Help|Tchat4|Cchat4|", text(chat, R.id.detail_head_title) + "|" + rows(chat));
        // A ChatActivity started without extras shows the declaration conversation.
        chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        assertTrue((text(chat, R.id.detail_head_title) + "|" + rows(chat)).matches("申报消息\\|.*sb4\\|"));
    }

    @Test
    public void declarationResultShowsTheResultAndCloses() {
        Activity a = Robolectric.buildActivity(DeclarationResultActivity.class, new Intent(app, DeclarationResultActivity.class)
                .putExtra("title", "ok").putExtra("msg", "<b>done</b>").putExtra("taxName", "vat")
                .putExtra("detailInfo", "dt").putExtra("flag", true).putExtra("taxpayerName", "Acme")).setup().get();
        // The flag extra selects the success icon and hides the return button; tapping goback
        // finishes the screen.
        assertEquals(R.drawable.icon_declare_right, icon(a));
        assertEquals("done|Acme", text(a, R.id.text_msg) + "|" + text(a, R.id.text_nsrmc));
        assertEquals(View.GONE, a.findViewById(R.id.btn_return).getVisibility());
        a.findViewById(R.id.goback).performClick();
        assertTrue(a.isFinishing());

        // Without the flag, the error icon shows and the taxpayer name is hidden. With isPayMent
        // set, the return button also finishes the screen.
        a = Robolectric.buildActivity(DeclarationResultActivity.class, new Intent(app, DeclarationResultActivity.class)
                .putExtra("msg", "no").putExtra("isPayMent", true)).setup().get();
        assertEquals(R.drawable.icon_declare_error, icon(a));
        assertEquals(View.GONE, a.findViewById(R.id.text_nsrmc).getVisibility());
        a.findViewById(R.id.btn_return).performClick();
        assertTrue(a.isFinishing());
    }

    /** Delivers a push; the screen its notification opens and those extras, or "none". */
    private String push(String action, String fields, String... keys) {
        // Earlier notifications are cleared, so the first one left afterwards belongs to this
        // delivery.
        app.getSystemService(NotificationManager.class).cancelAll();
        deliver(action, fields);
        List<Notification> posted = notifications();
        return posted.isEmpty() ? "none" : describe(posted.get(0), keys);
    }

    private void deliver(String action, String fields) {
        Robolectric.buildService(GeTuiIntentService.class, new Intent(app, GeTuiIntentService.class).putExtra("payload",
                ("{'action':'" + action + "','pushMessageJson':{" + fields + "}}").replace('\'', '"'))).create().startCommand(0, 1);
        // Runs the main-thread work the service posted, including the notification and list
        // refresh.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /** The screen the notification opens and those extras. */
    private static String describe(Notification notification, String... keys) {
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        // Strips the package, leaving the simple class name.
        String s = intent.getComponent().getClassName().replaceAll(".*\\.", "");
        for (String key : keys) {
            // An extra that was not put on the intent shows as null.
            s += "|" + intent.getExtras().get(key);
        }
        return s;
    }

    private static PushMessageJsonBean.PushMessageJson json(String sender, String name) {
        // Every text field is derived from the sender, e.g. sender n3 gives title Tn3 and content
        // Cn3, so a check can tell the messages apart.
        return PushMessageJsonBean.parse("{'pushMessageJson':{'msgId':'id','msgImage':'img','msgTitle':'T" + sender
                + "','msgDate':'d','msgContent':'C" + sender + "','msgUrl':'u','msgSenderId':'" + sender
                + "','msgSenderName':'" + name + "','msgSenderAvatar':'av'}}").getPushMessageJson();
    }

    /** The sender's cached avatar, then the last message's flags and String attributes. */
    private String attributes(String sender, String... keys) {
        // A conversation is looked up by the sender id, or by the name for messages stored that
        // way.
        EMMessage m = EMClient.getInstance().chatManager().getConversation(sender).getLastMessage();
        // The avatar comes from the easemob_avatar preferences keyed by sender, and is null when
        // none was cached.
        String s = app.getSharedPreferences("easemob_avatar", Context.MODE_PRIVATE).getString(sender, null) + "|" + m.getBooleanAttribute("dingyue", false) + "|" + m.getBooleanAttribute("isPublicNumber", false);
        for (String key : keys) {
            s += "|" + m.getStringAttribute(key, null);
        }
        return s;
    }

    private static String rows(Activity activity) {
        // MainActivity shows list_message; every other activity is read through list_chat.
        ListView list = (ListView) activity.findViewById(activity instanceof MainActivity ? R.id.list_message : R.id.list_chat);
        String s = "";
        for (int k = 0; k < list.getCount(); k++) {
            // Each row is built through the adapter, so rows outside the visible area are counted
            // too.
            View row = list.getAdapter().getView(k, null, list);
            TextView name = (TextView) row.findViewById(R.id.text_name);
            // Rows without a text_name view, such as chat rows, contribute only their content.
            s += (name != null ? name.getText() + ":" : "") + ((TextView) row.findViewById(R.id.text_content)).getText() + "|";
        }
        return s;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int icon(Activity activity) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, which is
        // compared with the expected icon.
        return shadowOf(((ImageView) activity.findViewById(R.id.img_icon)).getDrawable()).getCreatedFromResId();
    }
}

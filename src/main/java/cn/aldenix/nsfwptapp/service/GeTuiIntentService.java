/*
 * Turns push-channel messages into system notifications while a user is logged in.
 * onReceiveMessageData decodes the payload and picks a branch by its action string. Each branch
 * either calls showNotification with a msgType that selects the tap target, or, for declaration
 * results, packs a Bundle for showDeclarationNotification; some branches first hand the message to
 * PushMessageHandler. Both notification methods need a top activity from ActivityStack and do
 * nothing without one. After any non-null payload, whatever its action, the main page's message
 * list is refreshed.
 */
package cn.aldenix.nsfwptapp.service;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import cn.aldenix.nsfwptapp.AppContext;
import cn.aldenix.nsfwptapp.R;
import cn.aldenix.nsfwptapp.model.PushMessageJsonBean;
import cn.aldenix.nsfwptapp.ui.CurrencyWebViewActivity;
import cn.aldenix.nsfwptapp.ui.ChatActivity;
import cn.aldenix.nsfwptapp.ui.DeclarationResultActivity;
import cn.aldenix.nsfwptapp.ui.MainActivity;
import cn.aldenix.nsfwptapp.util.ActivityStack;
import cn.aldenix.nsfwptapp.util.MainPageRefresher;
import cn.aldenix.nsfwptapp.util.PushMessageHandler;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.util.Random;

/**
 * 继承 GTIntentService 接收来自个推的消息<br>
 * onReceiveMessageData 处理透传消息<br>
 */
public class GeTuiIntentService extends GTIntentService {
    /**
     * The client id is neither stored nor reported.
     */
    @Override
    public void onReceiveClientId(Context context, String clientid) {
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {

        //判断用户是否登录
        if (!AppContext.getInstance().isLogin()) {
            // Messages arriving while logged out are dropped with no notification and no refresh.
            return;
        }

        // Final so the refresh callback below can capture it.
        final Activity activity;

        // A null message or payload skips everything, including the refresh.
        byte[] payload = msg != null ? msg.getPayload() : null;
        if (payload != null) {
            // 获取透传数据
            PushMessageJsonBean pushMsg = PushMessageJsonBean.parse(new String(payload));
            PushMessageJsonBean.PushMessageJson pushMsgJson = pushMsg.getPushMessageJson();

            PushMessageHandler pushMessageHandler = new PushMessageHandler(context);

            String action = pushMsg.getAction();
            // Invitation messages, like confirmSuccess below, show nothing but still trigger the
            // refresh.
            if ("invitationMsg".equals(action)) {//邀请私信

            } else if ("imgTextMsg".equals(action) || "longTextMsg".equals(action)) {
                // Type 5 opens a web page, so only this branch passes the message URL and id; the
                // title serves both the notification and the page.
                showNotification(5, pushMsgJson.getMsgSenderId(), pushMsgJson.getMsgTitle(),
                        pushMsgJson.getMsgContent(), pushMsgJson.getMsgUrl(), null, pushMsgJson.getMsgId());
            } else if ("taxMsg".equals(action)) {
                // Type 2 opens a chat with the sender; the sender name becomes the chat's display
                // name while the notification title is the message title.
                showNotification(2, pushMsgJson.getMsgSenderId(), pushMsgJson.getMsgTitle(),
                        pushMsgJson.getMsgContent(), null, pushMsgJson.getMsgSenderName(), null);

            } else if ("shortTextMsg".equals(action)) {
                // Same as taxMsg except that the sender name is also the notification title.
                showNotification(2, pushMsgJson.getMsgSenderId(),pushMsgJson.getMsgSenderName(),
                        pushMsgJson.getMsgContent(), null, pushMsgJson.getMsgSenderName(), null);
            } else if ("notifyMsg".equals(action)) {
                // The system message is passed on before notifying; the empty onSent means nothing
                // waits for it.
                pushMessageHandler.pushSystemMessage(pushMsgJson, new PushMessageHandler.SendCallback() {
                    @Override
                    public void onSent() {
                    }
                });
                String senderName = pushMsgJson.getMsgSenderName();
                // The sender name fills both the senderId slot, which type 3 puts into the chat
                // intent as userId, and the title.
                showNotification(3, senderName, senderName,
                        pushMsgJson.getMsgContent(), null, null, null);
            } else if ("declarationMsg".equals(action)) {// 申报推送消息

                pushMessageHandler.pushDeclarationMessage(pushMsgJson);

                String passwordMsg = pushMsgJson.getPasswordMsg();
                // A non-empty passwordMsg wins: it is shown as a plain type 4 notification and no
                // declaration bundle is built.
                if (!TextUtils.isEmpty(passwordMsg)) {
                    showNotification(4, "申报消息", "申报消息", passwordMsg, null, null, null);
                } else {


                    String title = pushMsgJson.getTitle();
                    String detailMsg = pushMsgJson.getMsg();
                    String taxName = pushMsgJson.getTaxMsg();
                    String detailInfo = pushMsgJson.getDetailInfo();
                    boolean flag = pushMsgJson.isSuccess();//申报结果

                    // Keys in this Bundle become extras of the DeclarationResultActivity intent.
                    Bundle bundle = new Bundle();
                    //申报消息详情title
                    bundle.putString("title", title);
                    //申报消息详情msg
                    bundle.putString("msg", detailMsg);
                    bundle.putString("taxName", taxName);
                    bundle.putString("detailInfo", detailInfo);
                    //是否申报成功
                    bundle.putBoolean("flag", flag);
                    // userId is the tax name followed by the current time;
                    // showDeclarationNotification uses this value as the notification title.
                    bundle.putString("userId", pushMsgJson.getTaxName() + pushMsgJson.getCurrentTime());
                    pushMsgJson.getNsrsbh();
                    //设置纳税人名称
                    bundle.putString("taxpayerName", AppContext.getInstance().getDefaultTaxpayer().getTaxpayerName());

                    bundle.putString("userId", pushMsgJson.getTaxName() + pushMsgJson.getCurrentTime());


                    // The detail info becomes both the notification text and its ticker.
                    showDeclarationNotification(detailInfo, bundle);

                }

            } else if ("confirmSuccess".equals(action)) {
            }

            // Nothing is refreshed without an activity on top. MainPageRefresher calls onRefresh
            // (and so the cast) only when that activity is MainActivity; under any other page the
            // main page refreshes its message list when it next resumes.
            activity = ActivityStack.getInstance().getTopActivity();
            if (activity == null) //判断activity为空
                return;

            //消息列表刷新
            new MainPageRefresher(activity).refresh(new MainPageRefresher.RefreshCallback() {
                @Override
                public void onRefresh() {
                    ((MainActivity) activity).refeshMessageList();
                }

                @Override
                public void onDone() {

                }
            });
        }
    }


    // 显示通知，点击后的跳转页面由 msgType 决定
    public void showNotification(int msgType, String senderId, String title, String msgContent, String url, String displayName, String msgId) {
        // Without a foreground activity to build the intent from, no notification is posted.
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity == null) //判断activity为空
            return;
        // This empty intent stays for msgType values not handled below, such as 0 or 6, so the
        // notification still posts with an intent that names no activity.
        Intent intent = new Intent();
        // Type 1 posts nothing.
        if (msgType == 1) {
            return;
        } else if (msgType == 2) {
            // Every chat type uses chatType 4; type 2 adds the sender id and display name, type 3
            // only the id, type 4 neither.
            intent = new Intent(activity, ChatActivity.class)
                    .putExtra("chatType", 4)
                    .putExtra("userId", senderId)
                    .putExtra("userName", displayName);
        } else if (msgType == 3) {//点击就跳转聊天
            intent = new Intent(activity, ChatActivity.class).putExtra("chatType", 4)
                    .putExtra("userId", senderId);

        } else if (msgType == 4) {
            intent = new Intent(activity, ChatActivity.class).putExtra("chatType", 4);
        } else if (msgType == 5) {
            intent = CurrencyWebViewActivity.getIntent(activity, url, title, true,msgId);
        }

        // Intents to the same activity match regardless of extras, so each notification takes its
        // own random request code; FLAG_UPDATE_CURRENT then cannot give an older one a newer
        // notification's extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this,
                new Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // PRIORITY_MAX with DEFAULT_ALL asks for sound, vibration and lights; BigTextStyle shows
        // the whole content when expanded, and auto-cancel removes the notification once tapped.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setContentTitle(title)
                        .setContentText(msgContent)
                        .setSmallIcon(R.mipmap.icon)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setAutoCancel(true)
                        .setTicker(msgContent)
                        .setContentIntent(contentIntent)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msgContent)); //设置大文本样式，可容纳多行


        // A random id keeps each notification separate instead of replacing the previous one; two
        // equal draws would still replace each other.
        NotificationManagerCompat.from(activity).notify(new Random().nextInt(), mBuilder.build());
    }

    // 申报结果通知
    public void showDeclarationNotification(String detailInfo, Bundle extras) {
        // Same top-activity requirement as showNotification.
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, DeclarationResultActivity.class)
                .putExtras(extras);

        // A random request code, as in showNotification, keeps each result's extras.
        PendingIntent pIntent = PendingIntent.getActivity(this, new Random().nextInt(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // The title comes from the bundle's userId entry, not from its title key.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.icon)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentTitle(extras.getString("userId"))
                .setContentText(detailInfo)
                .setTicker(detailInfo)
                .setContentIntent(pIntent);

        // Posted under a random id, as in showNotification.
        NotificationManagerCompat.from(this).notify(new Random().nextInt(), mBuilder.build());
    }

    /**
     * Online state, command results and the service pid are all ignored.
     */
    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }
}

/*
 * Turns incoming push payloads into received text messages and stores them only locally in the
 * chat SDK's message store, without sending anything. Attribute flags mark each message as a
 * subscription card, public-account message, system notice, action message or declaration result.
 * Each push method rebuilds the shared message field from scratch. If createReceiveMessage throws,
 * the method does nothing more; all but two of these methods also log the failure. All methods
 * except pushDeclarationMessage cache the sender's display name, and most also cache the avatar,
 * in the "easemob_name" and "easemob_avatar" preference files before saving. Every saved message
 * gets a fresh random UUID as its id.
 */
package cn.aldenix.nsfwptapp.util;

import android.content.Context;
import android.text.TextUtils;

import cn.aldenix.nsfwptapp.AppContext;
import cn.aldenix.nsfwptapp.model.PushMessageJsonBean;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.Random;
import java.util.UUID;

/**
 * 推送处理（收到推送后处理）
 *
 */
public class PushMessageHandler {
    /**
     * Used only to reach the two SharedPreferences files.
     */
    private Context context;
    /**
     * Holds the message built by the latest push call. Each call overwrites it, and it is null
     * when creation failed.
     */
    private EMMessage message = null;

    public PushMessageHandler(Context context) {
        this.context = context;
    }

    /**
     * 平台首页推送消息（分类订阅推送）
     *
     */
    public void pushNews(PushMessageJsonBean.PushMessageJson json) {
        // Any exception here is treated as the chat client being unavailable, and this push is
        // dropped after logging.
        try {
            message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        } catch (Exception e) {
            message = null;
            Logger.error("环信未登录 个推收到推送");

        }
        if (message != null) {
            String imgTitle = json.getMsgImage();// 图片url
            String tvTitle = json.getMsgTitle();// 标题
            String tvTime = json.getMsgDate();// 时间
            String tvSummary = json.getMsgContent();// 内容
            String tvUrl = json.getMsgUrl();// 跳转url
            String imgAvatar = json.getMsgSenderAvatar();// 头像

            String nickName = json.getMsgSenderName();// 昵称
            String senderId = json.getMsgSenderId();// 发送者id
            // commit writes synchronously. Entries are keyed by sender id, so a later push from
            // the same sender replaces the cached name and avatar.
            context.getSharedPreferences("easemob_name", Context.MODE_PRIVATE).edit()
                    .putString(senderId, nickName).commit();
            context.getSharedPreferences("easemob_avatar", Context.MODE_PRIVATE).edit()
                    .putString(senderId, imgAvatar).commit();

            // dingyue marks the message as a card. Image, title, time, summary, link and avatar
            // travel only as attributes, while the text body carries just the title.
            message.setAttribute("dingyue", true);
            message.setAttribute("img_title", imgTitle);
            message.setAttribute("tv_title", tvTitle);
            message.setAttribute("tv_time", tvTime);
            message.setAttribute("tv_summary", tvSummary);
            message.setAttribute("tv_url", tvUrl);
            message.setAttribute("img_avatar", imgAvatar);

            // 通知标记
            int notification = (int) System.currentTimeMillis();
            message.setAttribute("notification", notification);

            EMTextMessageBody body = new EMTextMessageBody(tvTitle);
            // The sender is the same id used as the preferences key, so name and avatar lookups by
            // message sender find this push's values.
            message.setFrom(senderId);
            // A new UUID each time means a repeated payload is saved as a separate message rather
            // than replacing the earlier one.
            message.setMsgId(UUID.randomUUID().toString());
            message.addBody(body);
            EMClient.getInstance().chatManager().saveMessage(message);
        }
    }

    /**
     * 公众号推送（普通公众号）
     *
     */
    public void pushPublicNumberMessage(PushMessageJsonBean.PushMessageJson json) {
        // Public-account variant: a plain text body from the content, flagged isPublicNumber, with
        // no card attributes or notification number.
        try {
            message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        } catch (Exception e) {
            message = null;
            Logger.error("环信未登录 个推收到推送");

        }
        if (message != null) {
            String account = json.getMsgSenderId();// 公众号id AB0001
            String content = json.getMsgContent();// 内容 我是内容标题
            String avatarUrl = json.getMsgSenderAvatar();//公众号头像
            String name = json.getMsgSenderName(); // 公众号名称 公众号名称服务
            context.getSharedPreferences("easemob_name", Context.MODE_PRIVATE).edit()
                    .putString(account, name).commit();
            context.getSharedPreferences("easemob_avatar", Context.MODE_PRIVATE).edit()
                    .putString(account, avatarUrl).commit();
            EMTextMessageBody body = new EMTextMessageBody(content);
            message.setMsgId(UUID.randomUUID().toString());
            message.setFrom(account);
            message.addBody(body);
            message.setAttribute("isPublicNumber", true);
            EMClient.getInstance().chatManager().saveMessage(message);
        }
    }

    /**
     * 平台首页推送消息（广播推送）
     *
     */
    public void pushNotificationWithId(PushMessageJsonBean.PushMessageJson json) {
        try {
            message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        } catch (Exception e) {
            message = null;
            Logger.error("环信未登录 个推收到推送");

        }
        if (message != null) {
            // The broadcast id from the payload is kept and stored below as the messageId
            // attribute.
            String id = json.getMsgId();//广播推送的id
            String imgTitle = json.getMsgImage();// 图片url
            String tvTitle = json.getMsgTitle();// 标题
            String tvTime = json.getMsgDate();// 时间
            String tvSummary = json.getMsgContent();// 内容
            String tvUrl = json.getMsgUrl();// 跳转url
            String imgAvatar = json.getMsgSenderAvatar();// 头像

            String nickName = json.getMsgSenderName();// 昵称
            String senderId = json.getMsgSenderId();// 发送者id
            context.getSharedPreferences("easemob_name", Context.MODE_PRIVATE).edit().putString(
                    senderId, nickName).commit();
            context.getSharedPreferences("easemob_avatar", Context.MODE_PRIVATE).edit().putString(
                    senderId, imgAvatar).commit();

            message.setAttribute("dingyue", true);
            message.setAttribute("img_title", imgTitle);
            message.setAttribute("tv_title", tvTitle);
            message.setAttribute("tv_time", tvTime);
            message.setAttribute("tv_summary", tvSummary);
            message.setAttribute("tv_url", tvUrl);
            message.setAttribute("img_avatar", imgAvatar);

            // 通知标记
            Random random = new Random();
            // The notification number is random in 0–999 rather than time-based as in pushNews, so
            // two pushes can get the same number.
            int notification = random.nextInt(1000);
            message.setAttribute("notification", notification);
            EMTextMessageBody body = new EMTextMessageBody(tvTitle);
            message.setFrom(senderId);
            message.setMsgId(UUID.randomUUID().toString());
            message.addBody(body);
            message.setAttribute("messageId", id);
            EMClient.getInstance().chatManager().saveMessage(message);
        }
    }

    /**
     * Same as pushPublicNumberMessage, except that a messageId attribute is also set.
     */
    public void pushPublicNumberWithoutId(
            PushMessageJsonBean.PushMessageJson json) {
        try {
            message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        } catch (Exception e) {
            message = null;
            Logger.error("环信未登录 个推收到推送");

        }
        if (message != null) {
            String account = json.getMsgSenderId();// 公众号id AB0001
            String content = json.getMsgContent();// 内容 我是内容标题
            String avatarUrl = json.getMsgSenderAvatar();//公众号头像
            String name = json.getMsgSenderName(); // 公众号名称 公众号名称服务

            context.getSharedPreferences("easemob_name", Context.MODE_PRIVATE).edit().putString(account, name).commit();
            context.getSharedPreferences("easemob_avatar", Context.MODE_PRIVATE).edit().putString(account, avatarUrl).commit();
            EMTextMessageBody body = new EMTextMessageBody(content);
            message.setMsgId(UUID.randomUUID().toString());
            message.setFrom(account);
            message.addBody(body);
            message.setAttribute("isPublicNumber", true);
            message.setAttribute("messageId", "");
            EMClient.getInstance().chatManager().saveMessage(message);
        }
    }

    /**
     * 系统消息推送
     *
     * @param json
     */
    public void pushSystemMessage(final PushMessageJsonBean.PushMessageJson json,
                                  final SendCallback callback) {
        try {
            message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        } catch (Exception e) {
            message = null;
            Logger.error("环信未登录 个推收到推送");
        }
        if (message != null) {
            String content = json.getMsgContent();//内容 申报成功
            String head_img_url = json.getMsgSenderAvatar();
            String nick_name = json.getMsgSenderName();
            //存储好友信息（昵称、头像）
            context.getSharedPreferences("easemob_name", Context.MODE_PRIVATE).edit().putString(nick_name, nick_name).commit();
            context.getSharedPreferences("easemob_avatar", Context.MODE_PRIVATE).edit().putString(nick_name, "系统消息").commit();

            EMTextMessageBody body = new EMTextMessageBody(content);
            message.setMsgId(UUID.randomUUID().toString());
            message.setFrom(nick_name);
            message.addBody(body);
            EMClient.getInstance().chatManager().saveMessage(message);
        }
    }

    /**
     * @param json
     * @param action 消息动作
     */
    public void pushActionMessage(PushMessageJsonBean.PushMessageJson json, String action) {
        try {
            message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        } catch (Exception e) {
            message = null;
        }
        if (message != null) {
            String content = json.getMsgContent();
            String nick_name = json.getMsgSenderName();
            //存储好友信息（昵称）
            context.getSharedPreferences("easemob_name", Context.MODE_PRIVATE).edit().putString(nick_name, nick_name).commit();
            EMTextMessageBody body = new EMTextMessageBody(content);
            message.setMsgId(UUID.randomUUID().toString());
            message.setAttribute("dingyue", true);
            message.setAttribute("text", true);
            message.setAttribute("action", action);
            message.setFrom(nick_name);
            message.addBody(body);
            EMClient.getInstance().chatManager().saveMessage(message);
        }

    }

    /**
     * Declaration results use a fixed sender label and cache nothing in preferences. All details
     * travel as attributes beside a one-line body.
     */
    public void pushDeclarationMessage(PushMessageJsonBean.PushMessageJson json) {
        try {
            message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        } catch (Exception e) {
            message = null;
            Logger.error("环信未登录 个推收到推送");
        }
        if (message != null) {
            message.setFrom("申报消息");
            message.setAttribute("isSbPush", true);
            message.setAttribute("title", json.getTitle());
            // Tax name and time are joined directly, with no separator.
            message.setAttribute("showName", json.getTaxName() + json.getCurrentTime());
            message.setAttribute("msg", json.getMsg());

            message.setAttribute("taxName", json.getTaxMsg());
            message.setAttribute("detailInfo", json.getDetailInfo());
            message.setAttribute("passwordMsg", json.getPasswordMsg());
            /*****************申报推送的消息************************/
            json.getNsrsbh();
            // The taxpayer name comes from the app's current default taxpayer, not from the
            // payload.
            message.setAttribute("taxpayerName", AppContext.getInstance().getDefaultTaxpayer().getTaxpayerName());// 纳税人名称
            // flag carries the payload's success state as a boolean.
            message.setAttribute("flag", json.isSuccess());//待处理  成功失败
            message.setMsgId(UUID.randomUUID().toString());
            // The body shows the password message when it is non-empty, otherwise the tax message.
            // TextUtils.isEmpty treats null and "" alike, so a null passwordMsg falls back to
            // taxMsg.
            EMTextMessageBody body = new EMTextMessageBody(TextUtils.isEmpty(json.getPasswordMsg()) ? json.getTaxMsg() : json.getPasswordMsg());
            message.addBody(body);
            EMClient.getInstance().chatManager().saveMessage(message);
        }
    }

    /**
     * Single-method callback type accepted by pushSystemMessage.
     */
    public interface SendCallback {
        public void onSent();
    }

    /**
     * 公众号推送-图文呈现
     *
     * @param json
     */
    public void pushNewsCard(PushMessageJsonBean.PushMessageJson json) {
        try {
            message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        } catch (Exception e) {
            message = null;
        }
        if (message != null) {
            String tvTitle = json.getMsgTitle();//标题
            String tvTime = json.getMsgDate();//时间
            String tvSummary = json.getMsgContent();//内容
            String tvUrl = json.getMsgUrl();//跳转URL
            String headImgUrl = json.getMsgSenderAvatar();//头像url
            String nickName = json.getMsgSenderName();//推送人-申报小助手的昵称
            String hxId = json.getMsgSenderId();//环信Id
            context.getSharedPreferences("easemob_name", Context.MODE_PRIVATE).edit().putString(hxId, nickName).commit();
            context.getSharedPreferences("easemob_avatar", Context.MODE_PRIVATE).edit().putString(hxId, headImgUrl).commit();

            message.setAttribute("dingyue", true);
            message.setAttribute("tv_title", tvTitle);
            message.setAttribute("tv_time", tvTime);
            message.setAttribute("tv_summary", tvSummary);
            message.setAttribute("tv_url", tvUrl);
            message.setAttribute("img_avatar", headImgUrl);

            // 通知标记
            Random random = new Random();
            int notification = random.nextInt(1000);
            message.setAttribute("notification", notification);
            EMTextMessageBody body = new EMTextMessageBody(tvTitle);
            message.setFrom(hxId);
            message.setMsgId(UUID.randomUUID().toString());
            message.addBody(body);
            message.setAttribute("messageId", "");
            EMClient.getInstance().chatManager().saveMessage(message);
        }
    }

}

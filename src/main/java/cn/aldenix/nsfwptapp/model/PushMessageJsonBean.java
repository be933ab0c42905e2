package cn.aldenix.nsfwptapp.model;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * 个推透传消息，形如
 * <pre>
 * {"action":"taxMsg","pushMessageJson":{"msgSenderId":"...","msgSenderName":"...","msgContent":"...",...}}
 * </pre>
 * The action says what kind of push it is (imgTextMsg, longTextMsg, taxMsg, shortTextMsg,
 * notifyMsg, declarationMsg, invitationMsg, confirmSuccess); the fields of pushMessageJson are
 * named after the getters of {@link PushMessageJson}.
 */
public class PushMessageJsonBean {
    private String action;
    private PushMessageJson pushMessageJson;

    /**
     * Parses a payload. A payload that is not a JSON object gives a bean with no action and empty
     * fields, which matches no action.
     */
    public static PushMessageJsonBean parse(String json) {
        PushMessageJsonBean bean = null;
        try {
            bean = new Gson().fromJson(json, PushMessageJsonBean.class);
        } catch (JsonParseException e) {
            // not a push message; handled as an empty one below
        }
        return bean != null ? bean : new PushMessageJsonBean();
    }

    public String getAction() {
        return action;
    }

    /**
     * The message's fields; never null (empty when the payload has none).
     */
    public PushMessageJson getPushMessageJson() {
        if (pushMessageJson == null) {
            pushMessageJson = new PushMessageJson();
        }
        return pushMessageJson;
    }

    public static class PushMessageJson {
        // 消息（图文、文本、系统消息）
        private String msgId;
        private String msgImage;
        private String msgTitle;
        private String msgDate;
        private String msgContent;
        private String msgUrl;
        private String msgSenderId;
        private String msgSenderName;
        private String msgSenderAvatar;

        // 申报消息
        private String title;
        private String msg;
        private String taxMsg;
        private String detailInfo;
        private String passwordMsg;
        private String taxName;
        private String currentTime;
        private String nsrsbh;
        private boolean success;

        public String getMsgId() {
            return msgId;
        }

        public String getMsgImage() {
            return msgImage;
        }

        public String getMsgTitle() {
            return msgTitle;
        }

        public String getMsgDate() {
            return msgDate;
        }

        public String getMsgContent() {
            return msgContent;
        }

        public String getMsgUrl() {
            return msgUrl;
        }

        public String getMsgSenderId() {
            return msgSenderId;
        }

        public String getMsgSenderName() {
            return msgSenderName;
        }

        public String getMsgSenderAvatar() {
            return msgSenderAvatar;
        }

        /**
         * 申报消息详情标题
         */
        public String getTitle() {
            return title;
        }

        /**
         * 申报消息详情（HTML）
         */
        public String getMsg() {
            return msg;
        }

        public String getTaxMsg() {
            return taxMsg;
        }

        public String getDetailInfo() {
            return detailInfo;
        }

        /**
         * 密码提示消息; when non-empty it replaces the declaration result.
         */
        public String getPasswordMsg() {
            return passwordMsg;
        }

        public String getTaxName() {
            return taxName;
        }

        public String getCurrentTime() {
            return currentTime;
        }

        /**
         * 纳税人识别号
         */
        public String getNsrsbh() {
            return nsrsbh;
        }

        /**
         * 申报是否成功
         */
        public boolean isSuccess() {
            return success;
        }
    }
}

/*
 * Parses a push payload with Gson into an action string and a nested PushMessageJson. The nested
 * fields mirror the JSON keys of text, image-text, system and tax-filing messages. Both levels are
 * filled by reflection, so a key missing from the JSON leaves its field null, or false for
 * success.
 */
package cn.aldenix.nsfwptapp.model;

import com.google.gson.Gson;

/**
 * 个推透传消息: {"action":"taxMsg","pushMessageJson":{"msgSenderId":...,"msgContent":...}}; the
 * action says what kind of push it is, the fields are named after the getters of PushMessageJson.
 */
public class PushMessageJsonBean {
    private String action;
    private PushMessageJson pushMessageJson;

    public static PushMessageJsonBean parse(String json) {
        // A new Gson is made on each call; malformed JSON makes fromJson throw
        // JsonSyntaxException, and a payload without pushMessageJson leaves getPushMessageJson()
        // null.
        return new Gson().fromJson(json, PushMessageJsonBean.class);
    }

    public String getAction() {
        return action;
    }

    public PushMessageJson getPushMessageJson() {
        return pushMessageJson;
    }

    /**
     * Static, so Gson can build it without an enclosing PushMessageJsonBean instance.
     */
    public static class PushMessageJson {
        // 消息（图文、文本、系统消息）
        private String msgId, msgImage, msgTitle, msgDate, msgContent, msgUrl;
        private String msgSenderId, msgSenderName, msgSenderAvatar;
        // 申报消息: title, msg (HTML), passwordMsg (when set, replaces the result), nsrsbh (纳税人识别号)
        private String title, msg, taxMsg, detailInfo, passwordMsg, taxName, currentTime, nsrsbh;
        /**
         * This is a primitive, so an absent key reads as a failed filing rather than as null.
         */
        private boolean success;

        public String getMsgId() { return msgId; }

        public String getMsgImage() { return msgImage; }

        public String getMsgTitle() { return msgTitle; }

        public String getMsgDate() { return msgDate; }

        public String getMsgContent() { return msgContent; }

        public String getMsgUrl() { return msgUrl; }

        public String getMsgSenderId() { return msgSenderId; }

        public String getMsgSenderName() { return msgSenderName; }

        public String getMsgSenderAvatar() { return msgSenderAvatar; }

        public String getTitle() { return title; }

        public String getMsg() { return msg; }

        public String getTaxMsg() { return taxMsg; }

        public String getDetailInfo() { return detailInfo; }

        public String getPasswordMsg() { return passwordMsg; }

        public String getTaxName() { return taxName; }

        public String getCurrentTime() { return currentTime; }

        public String getNsrsbh() { return nsrsbh; }

        /** 申报是否成功 */
        public boolean isSuccess() { return success; }
    }
}

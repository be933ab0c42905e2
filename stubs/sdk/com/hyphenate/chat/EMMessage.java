package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Easemob chat SDK's EMMessage: a received text message with a sender, an id, a
 * body and extension attributes.
 */
public class EMMessage {
    public enum Type {
        TXT
    }

    private String from;
    private String msgId;
    private EMTextMessageBody body;
    private final Map<String, Object> attributes = new HashMap<String, Object>();

    public static EMMessage createReceiveMessage(Type type) {
        return new EMMessage();
    }

    public void setFrom(String from) {
        this.from = from;
    }

    /** A received message's conversation: its sender. */
    public String conversationId() {
        return from;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void addBody(EMTextMessageBody body) {
        this.body = body;
    }

    public EMTextMessageBody getBody() {
        return body;
    }

    public void setAttribute(String attribute, String value) {
        attributes.put(attribute, value);
    }

    public void setAttribute(String attribute, boolean value) {
        attributes.put(attribute, value);
    }

    public void setAttribute(String attribute, int value) {
        attributes.put(attribute, value);
    }

    /** {@code defaultValue} when unset or not a String. */
    public String getStringAttribute(String attribute, String defaultValue) {
        Object value = attributes.get(attribute);
        return value instanceof String ? (String) value : defaultValue;
    }

    /** {@code defaultValue} when unset or not a boolean. */
    public boolean getBooleanAttribute(String attribute, boolean defaultValue) {
        Object value = attributes.get(attribute);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }
}

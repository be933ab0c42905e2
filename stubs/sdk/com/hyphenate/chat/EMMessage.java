package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Easemob chat SDK's {@code com.hyphenate.chat.EMMessage}: one message with a
 * sender, an id, a time, a body and extension attributes. Only text messages and received
 * messages exist here.
 */
public class EMMessage {
    public enum Type {
        TXT
    }

    private final Type type;
    private String from;
    private String msgId = UUID.randomUUID().toString();
    private long msgTime = System.currentTimeMillis();
    private EMMessageBody body;
    private final Map<String, Object> attributes = new HashMap<String, Object>();

    private EMMessage(Type type) {
        this.type = type;
    }

    /**
     * A new received message of the given type, stamped with the current time.
     */
    public static EMMessage createReceiveMessage(Type type) {
        return new EMMessage(type);
    }

    public Type getType() {
        return type;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getFrom() {
        return from;
    }

    /**
     * The conversation a received message belongs to: its sender.
     */
    public String conversationId() {
        return from;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public long getMsgTime() {
        return msgTime;
    }

    /**
     * Sets the body; a message holds one body, so a later call replaces it.
     */
    public void addBody(EMMessageBody body) {
        this.body = body;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public synchronized void setAttribute(String attribute, String value) {
        attributes.put(attribute, value);
    }

    public synchronized void setAttribute(String attribute, boolean value) {
        attributes.put(attribute, value);
    }

    public synchronized void setAttribute(String attribute, int value) {
        attributes.put(attribute, value);
    }

    /**
     * The String attribute, or {@code defaultValue} when it is unset or not a String.
     */
    public synchronized String getStringAttribute(String attribute, String defaultValue) {
        Object value = attributes.get(attribute);
        return value instanceof String ? (String) value : defaultValue;
    }

    /**
     * The boolean attribute, or {@code defaultValue} when it is unset or not a boolean.
     */
    public synchronized boolean getBooleanAttribute(String attribute, boolean defaultValue) {
        Object value = attributes.get(attribute);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    /**
     * The int attribute, or {@code defaultValue} when it is unset or not an int.
     */
    public synchronized int getIntAttribute(String attribute, int defaultValue) {
        Object value = attributes.get(attribute);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    @Override
    public String toString() {
        return "msg{from:" + from + ", id:" + msgId + ", body:" + body + "}";
    }
}

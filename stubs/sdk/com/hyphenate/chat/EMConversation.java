package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Easemob chat SDK's {@code com.hyphenate.chat.EMConversation}: the stored
 * messages exchanged with one peer, oldest first.
 */
public class EMConversation {
    private final String conversationId;
    private final List<EMMessage> messages = new ArrayList<EMMessage>();

    EMConversation(String conversationId) {
        this.conversationId = conversationId;
    }

    synchronized void appendMessage(EMMessage message) {
        messages.add(message);
    }

    /**
     * The peer's id (the sender id of received messages).
     */
    public String conversationId() {
        return conversationId;
    }

    /**
     * A copy of the messages, oldest first.
     */
    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<EMMessage>(messages);
    }

    /**
     * The message saved last, or null when there is none.
     */
    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public synchronized int getAllMsgCount() {
        return messages.size();
    }
}

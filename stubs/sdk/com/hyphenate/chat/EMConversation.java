package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Easemob chat SDK's EMConversation: the messages from one sender, oldest first.
 */
public class EMConversation {
    private final String conversationId;
    final List<EMMessage> messages = new ArrayList<EMMessage>();

    EMConversation(String conversationId) {
        this.conversationId = conversationId;
    }

    public String conversationId() {
        return conversationId;
    }

    public List<EMMessage> getAllMessages() {
        return new ArrayList<EMMessage>(messages);
    }

    public EMMessage getLastMessage() {
        return messages.get(messages.size() - 1);
    }
}

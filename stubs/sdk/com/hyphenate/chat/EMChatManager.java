package com.hyphenate.chat;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Easemob chat SDK's EMChatManager: the local message store, one conversation
 * per sender.
 */
public class EMChatManager {
    /** By id; the conversation with the latest message last. */
    private final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();

    public synchronized void saveMessage(EMMessage message) {
        EMConversation conversation = conversations.remove(message.conversationId());
        if (conversation == null) {
            conversation = new EMConversation(message.conversationId());
        }
        conversation.messages.add(message);
        conversations.put(message.conversationId(), conversation);
    }

    /** Null when no message from {@code username} is stored. */
    public synchronized EMConversation getConversation(String username) {
        return conversations.get(username);
    }

    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<String, EMConversation>(conversations);
    }
}

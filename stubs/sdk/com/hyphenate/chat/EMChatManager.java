package com.hyphenate.chat;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Easemob chat SDK's {@code com.hyphenate.chat.EMChatManager}: the local message
 * store. Saved messages are grouped into one conversation per peer (the sender of a received
 * message). In-memory and per process.
 */
public class EMChatManager {
    /**
     * Conversations by id, in the order their first message was saved.
     */
    private final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();

    EMChatManager() {
    }

    /**
     * Stores a message in the conversation of its peer (for a received message, its sender),
     * creating the conversation on its first message.
     */
    public synchronized void saveMessage(EMMessage message) {
        String id = message.conversationId();
        EMConversation conversation = conversations.get(id);
        if (conversation == null) {
            conversation = new EMConversation(id);
            conversations.put(id, conversation);
        }
        conversation.appendMessage(message);
    }

    /**
     * The conversation with {@code username}, or null when no message with that peer is stored.
     */
    public synchronized EMConversation getConversation(String username) {
        return conversations.get(username);
    }

    /**
     * A snapshot of all conversations by id.
     */
    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<String, EMConversation>(conversations);
    }
}

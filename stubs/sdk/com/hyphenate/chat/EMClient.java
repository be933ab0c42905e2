package com.hyphenate.chat;

/**
 * Stand-in for the Easemob (环信) chat SDK's EMClient: only the entry to the local message store,
 * which lives in memory for the life of the process. Nothing goes over a network.
 */
public class EMClient {
    private static final EMClient INSTANCE = new EMClient();

    private final EMChatManager chatManager = new EMChatManager();

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }
}

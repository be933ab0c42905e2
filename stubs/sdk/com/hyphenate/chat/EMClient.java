package com.hyphenate.chat;

/**
 * Stand-in for the Easemob (环信) chat SDK's {@code com.hyphenate.chat.EMClient}: here only the
 * entry point to the local message store ({@link #chatManager()}). Nothing is sent or received
 * over a network; the store lives in memory for the life of the process.
 */
public class EMClient {
    private static final EMClient INSTANCE = new EMClient();

    private final EMChatManager chatManager = new EMChatManager();

    private EMClient() {
    }

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }
}

package com.hyphenate.chat;

/**
 * Stand-in for the Easemob chat SDK's EMTextMessageBody: a message's text.
 */
public class EMTextMessageBody {
    private final String message;

    public EMTextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

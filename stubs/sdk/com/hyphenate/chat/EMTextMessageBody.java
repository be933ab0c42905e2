package com.hyphenate.chat;

/**
 * Stand-in for the Easemob chat SDK's {@code com.hyphenate.chat.EMTextMessageBody}: a text
 * content.
 */
public class EMTextMessageBody extends EMMessageBody {
    private final String message;

    public EMTextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "txt:\"" + message + "\"";
    }
}

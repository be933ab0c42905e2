package com.igexin.sdk.message;

/**
 * Stand-in for the Getui push SDK's {@code com.igexin.sdk.message.GTTransmitMessage}: a transmit
 * (透传) message as handed to {@code GTIntentService.onReceiveMessageData}.
 */
public class GTTransmitMessage {
    private final String taskId;
    private final String messageId;
    private final byte[] payload;

    public GTTransmitMessage(String taskId, String messageId, byte[] payload) {
        this.taskId = taskId;
        this.messageId = messageId;
        this.payload = payload;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getMessageId() {
        return messageId;
    }

    /**
     * The message's content as sent by the push server.
     */
    public byte[] getPayload() {
        return payload;
    }
}

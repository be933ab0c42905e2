package com.igexin.sdk.message;

/**
 * Stand-in for the Getui push SDK's GTTransmitMessage: a transmit (透传) message.
 */
public class GTTransmitMessage {
    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}

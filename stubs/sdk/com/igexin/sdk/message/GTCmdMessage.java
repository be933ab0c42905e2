package com.igexin.sdk.message;

/**
 * Stand-in for the Getui push SDK's {@code com.igexin.sdk.message.GTCmdMessage}: the result of a
 * command sent to the push server, handed to {@code GTIntentService.onReceiveCommandResult}. The
 * stand-in sends no commands, so it carries only the command's action code.
 */
public class GTCmdMessage {
    private final int action;

    public GTCmdMessage(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}

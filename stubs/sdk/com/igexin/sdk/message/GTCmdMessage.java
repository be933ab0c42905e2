package com.igexin.sdk.message;

/**
 * Stand-in for the Getui push SDK's GTCmdMessage, a command's result; the stand-in sends none.
 */
public class GTCmdMessage {
}

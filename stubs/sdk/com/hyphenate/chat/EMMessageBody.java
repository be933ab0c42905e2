package com.hyphenate.chat;

/**
 * Stand-in for the Easemob chat SDK's {@code com.hyphenate.chat.EMMessageBody}: the base of a
 * message's content.
 */
public abstract class EMMessageBody {
}

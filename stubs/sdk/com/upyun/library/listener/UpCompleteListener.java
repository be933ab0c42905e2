package com.upyun.library.listener;

/**
 * Stand-in for the UpYun SDK 2.0.x completion listener: on success result is the store's JSON
 * answer, otherwise the reason.
 */
public interface UpCompleteListener {
    void onComplete(boolean isSuccess, String result);
}

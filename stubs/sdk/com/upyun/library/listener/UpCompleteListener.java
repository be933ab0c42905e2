package com.upyun.library.listener;

/**
 * Stand-in for the UpYun Android SDK 2.0.x completion listener, called on the main thread.
 */
public interface UpCompleteListener {
    /**
     * @param isSuccess whether the file was stored
     * @param result    on success the JSON answer of the store ({"code":200,"message":"ok","url":...}),
     *                  otherwise the reason
     */
    void onComplete(boolean isSuccess, String result);
}

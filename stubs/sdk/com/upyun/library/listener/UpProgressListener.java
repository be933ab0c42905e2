package com.upyun.library.listener;

/**
 * Stand-in for the UpYun Android SDK 2.0.x progress listener, called on the main thread.
 */
public interface UpProgressListener {
    void onRequestProgress(long bytesWrite, long contentLength);
}

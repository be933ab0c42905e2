package com.upyun.library.listener;

/**
 * Stand-in for the UpYun SDK 2.0.x progress listener.
 */
public interface UpProgressListener {
    void onRequestProgress(long bytesWrite, long contentLength);
}

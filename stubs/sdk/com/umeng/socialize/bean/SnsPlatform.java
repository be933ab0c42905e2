package com.umeng.socialize.bean;

/**
 * Stand-in for the U-Share SDK's platform descriptor; only the platform field is used.
 */
public class SnsPlatform {
    public SHARE_MEDIA mPlatform;
}

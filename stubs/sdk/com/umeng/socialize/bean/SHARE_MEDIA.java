package com.umeng.socialize.bean;

/**
 * Stand-in for the U-Share SDK's platform enum, limited to the two sign-in platforms the app uses.
 */
public enum SHARE_MEDIA {
    QQ, WEIXIN;

    public SnsPlatform toSnsPlatform() {
        SnsPlatform platform = new SnsPlatform();
        platform.mPlatform = this;
        return platform;
    }
}

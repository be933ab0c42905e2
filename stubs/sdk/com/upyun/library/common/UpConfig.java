package com.upyun.library.common;

/**
 * Stand-in for the UpYun SDK's UpConfig (cloud file store settings).
 */
public class UpConfig {
    /** Bucket that uploads go to when their params name none. */
    public static String BUCKET;
}

package com.upyun.library.common;

import java.io.File;

/**
 * Stand-in for the UpYun SDK's UpConfig (cloud file store settings). A bucket is a folder under
 * LOCAL_ROOT here.
 */
public class UpConfig {
    /** Bucket that uploads go to when their params name none. */
    public static String BUCKET;

    public static File LOCAL_ROOT = new File(System.getProperty("java.io.tmpdir"), "upyun");
}

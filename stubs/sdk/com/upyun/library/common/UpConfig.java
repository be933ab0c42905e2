package com.upyun.library.common;

import java.io.File;

/**
 * Stand-in for the UpYun Android SDK's UpConfig (cloud file store settings). The bucket named here
 * is a folder under LOCAL_ROOT on this machine instead of a bucket on the UpYun service.
 */
public class UpConfig {
    /** Bucket that form uploads go to when their params name none. */
    public static String BUCKET;

    /** Folder that holds the local buckets: LOCAL_ROOT/&lt;bucket&gt;/&lt;save-key&gt;. */
    public static File LOCAL_ROOT = new File(System.getProperty("java.io.tmpdir"), "upyun");
}

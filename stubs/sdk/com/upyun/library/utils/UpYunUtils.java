package com.upyun.library.utils;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Stand-in for the UpYun SDK's UpYunUtils: the MD5 helper used to pass the operator password.
 */
public class UpYunUtils {
    /** Lower-case hex MD5 of the UTF-8 bytes of text. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

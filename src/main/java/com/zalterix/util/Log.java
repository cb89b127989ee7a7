package com.zalterix.util;

/**
 * Writes info-level lines to the Android log, with PREFIX put before each tag.
 */
public class Log {
    static final String PREFIX = "amino.";

    public static void i(String tag, String msg) {
        android.util.Log.i(PREFIX + tag, msg);
    }
}

/*
 * Static pass-through: d and e hand the message unchanged to android.util.Log at debug or error
 * level, always with TAG.
 */
package com.ey.sdk.base.common.log;

/**
 * The SDK's log, written to the Android log under one tag.
 */
public class Log {

    public static final String TAG = "EasySDK";

    public static void d(String msg) {
        android.util.Log.d(TAG, msg);
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }
}

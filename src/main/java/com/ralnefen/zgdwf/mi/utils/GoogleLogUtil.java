/*
 * Sends debug-level messages to logcat and prints throwables, all gated by the public, mutable
 * LOG_ENABLE flag, which is read on every call.
 */
package com.ralnefen.zgdwf.mi.utils;

import android.util.Log;

public class GoogleLogUtil {
    public static final String TAG = "Log";
    public static boolean LOG_ENABLE = true;
    public  static void log(String msg) {
        log(TAG, msg);
    }

    public  static void log(String key, String format) {
        if(LOG_ENABLE)
            Log.d(key, format);
    }

    public  static void log(String key, String format, Object... args) {
        if(LOG_ENABLE)
            Log.d(key, String.format(format, args));
    }

    public  static void log(Throwable tr) {
        if(LOG_ENABLE)
            tr.printStackTrace();
    }
}

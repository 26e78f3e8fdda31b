/*
 * Passes debug, info, verbose, error and warning messages with their tag to android.util.Log;
 * String.valueOf turns a null message into the text "null" before it reaches the platform logger.
 */
package com.selsadex;

import android.util.Log;

/** The app's logger over android.util.Log. */
public class PrxLogger {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    public static void w(String tag, Throwable tr) {
        Log.w(tag, tr);
    }
}

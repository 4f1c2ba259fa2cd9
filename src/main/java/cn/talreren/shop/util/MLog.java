/*
 * Passes messages to android.util.Log at three levels, and String.valueOf turns any object, null
 * included, into the logged text.
 */
package cn.talreren.shop.util;

import android.util.Log;

/**
 * The app's log, tagged by caller.
 */
public class MLog {
    public static void d(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, Object msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, Object msg) {
        Log.e(tag, String.valueOf(msg));
    }
}

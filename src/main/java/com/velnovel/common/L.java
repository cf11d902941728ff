/*
 * Thin static pass-through to android.util.Log's debug and error levels, using the caller's tag.
 */
package com.velnovel.common;

import android.util.Log;

/**
 * Log wrapper.
 */
public class L {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}

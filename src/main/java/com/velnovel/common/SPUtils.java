/*
 * Reads and writes single String, int and boolean values in a named SharedPreferences file opened
 * in private mode. Every call looks the file up again by name, so callers pass the file name and
 * key each time.
 */
package com.velnovel.common;

import android.content.Context;

/**
 * SharedPreferences工具类
 */
public class SPUtils {

    public static void apply(Context context, String fileName, String key, String value) {
        // apply() commits to memory at once and writes to disk in the background, so the getters
        // see the new value right away.
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static void apply(Context context, String fileName, String key, int value) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    /**
     * Returns defaultValue when the key is absent; a key stored through the String overload makes
     * getInt throw ClassCastException.
     */
    public static int getInt(Context context, String fileName, String key, int defaultValue) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static void apply(Context context, String fileName, String key, boolean value) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String fileName, String key, boolean defaultValue) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }
}

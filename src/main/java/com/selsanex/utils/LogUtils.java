/*
 * Wraps Android's debug log so every message, with or without a throwable, goes under the tag from
 * Constants.
 */
package com.selsanex.utils;

import android.util.Log;

import com.selsanex.settings.Constants;

/**
 * Debug logging under the app's tag.
 */
public final class LogUtils {

    public static void d(String message) {
        Log.d(Constants.LOG_TAG, message);
    }

    public static void d(String message, Throwable throwable) {
        Log.d(Constants.LOG_TAG, message, throwable);
    }

    private LogUtils() {}
}

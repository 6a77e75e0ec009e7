/*
 * Debug logging under one fixed tag. log joins its values' strings with spaces, so log("sync", 3)
 * writes "sync 3"; logError uses the caller's tag.
 */
package com.obralix.email2018.utils;

import android.text.TextUtils;
import android.util.Log;

public class LogUtils {
    private static final String TAG = "Email2018";

    /** Logs the values joined by spaces. */
    public static void log(Object... values) {
        Log.d(TAG, TextUtils.join(" ", values));
    }

    public static void logError(String tag, String message) {
        Log.e(tag, message);
    }
}

/*
 * Short toasts shown through the application context, so a caller without an activity can show
 * one. Call from a thread with a Looper, such as the main one.
 */
package com.obralix.email2018.utils;

import android.widget.Toast;

import com.obralix.email2018.BaseApplication;

public class ToastUtils {
    public static void show(int messageId) {
        show(BaseApplication.getInstance().getString(messageId));
    }

    public static void show(String message) {
        Toast.makeText(BaseApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
    }
}

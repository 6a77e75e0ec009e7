/*
 * Static view helpers: a time-based repeat-tap check shared by all callers, a tag check before
 * showing a dialog, visibility setters that skip nulls, and keyboard hiding.
 */
package com.obralix.email2018.utils;

import android.app.Activity;
import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/** Guards against repeated taps, and hides the keyboard. */
public class ClickGuard {
    /**
     * Shared by every caller, so a tap on one view within 500 ms of a tap on another view also
     * counts as fast.
     */
    private static long lastClickTime;

    /** True when the previous tap was less than 500 ms ago. */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < 500;
        // The time is updated on every call, fast or not. With taps 400 ms apart, every tap after
        // the first is fast, however long the chain runs.
        lastClickTime = now;
        return fast;
    }

    /** Shows the dialog unless one with this tag is already shown. */
    public static void showDialog(FragmentActivity activity, DialogFragment dialog, String tag) {
        // A dialog already added under this tag blocks a second copy, so repeated taps open it
        // once.
        if (activity.getSupportFragmentManager().findFragmentByTag(tag) == null) {
            dialog.show(activity.getSupportFragmentManager(), tag);
        }
    }

    public static void setVisible(boolean visible, MenuItem item) {
        if (item != null) item.setVisible(visible);
    }

    public static void setVisibility(int visibility, View... views) {
        for (View view : views) {
            if (view != null) view.setVisibility(visibility);
        }
    }

    public static void hideKeyboard(Context context) {
        // Other contexts, such as the application, are ignored.
        if (context instanceof Activity) hideKeyboard((Activity) context);
    }

    public static void hideKeyboard(Activity activity) {
        if (activity != null) hideKeyboard(activity, activity.getCurrentFocus());
    }

    public static void hideKeyboard(Activity activity, View view) {
        // With nothing focused, the decor view's window token is used, which still closes that
        // window's keyboard.
        if (view == null) view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}

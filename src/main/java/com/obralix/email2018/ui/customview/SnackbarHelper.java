/*
 * Holds at most one Snackbar in a static field. show first dismisses any previous bar, which fires
 * that bar's onAction, and then builds a long bar with an Undo action.
 */
package com.obralix.email2018.ui.customview;

import android.view.View;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.obralix.mail.email.emailclient.R;

/**
 * One undo bar at a time. When the bar goes without Undo (it times out, a new one replaces it, or
 * hide is called), the callback's onAction runs; Undo runs onUndo instead.
 */
public class SnackbarHelper {
    private static Snackbar snackbar;

    public static void show(View root, String message, Callback callback) {
        hide();
        snackbar = Snackbar.make(root, message, Snackbar.LENGTH_LONG)
                .setAction(R.string.action_undo, v -> callback.onUndo())
                .addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
                    @Override
                    public void onDismissed(Snackbar bar, int event) {
                        // Clears the field only while it still points at this bar. A bar that show
                        // replaced is already out of the field, and its later dismissal must not
                        // clear the newer bar.
                        if (snackbar == bar) snackbar = null;
                        if (event != DISMISS_EVENT_ACTION) callback.onAction();
                    }
                });
        snackbar.show();
    }

    public static void hide() {
        if (snackbar != null) {
            // The field is cleared before dismiss. The bar's later onDismissed therefore finds the
            // field no longer pointing at it and leaves it alone.
            Snackbar bar = snackbar;
            snackbar = null;
            bar.dismiss();
        }
    }

    public interface Callback {
        void onAction();

        void onUndo();
    }
}

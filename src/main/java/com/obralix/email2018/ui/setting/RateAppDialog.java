/*
 * Builds a two-button alert whose buttons call the listener and then, as AlertDialog buttons do,
 * close the dialog.
 */
package com.obralix.email2018.ui.setting;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.obralix.email2018.ui.base.BaseDialogFragment;
import com.obralix.mail.email.emailclient.R;

/** Asks the user to rate the app: rating goes to the store, disliking to a feedback mail. */
public class RateAppDialog extends BaseDialogFragment {
    public interface RateAppDialogListener {
        void onRate();

        void onDislike();
    }

    private RateAppDialogListener listener;

    /**
     * Must be set before either button is pressed, since the handlers call the listener without a
     * check.
     */
    public void setListener(RateAppDialogListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back or a tap outside cancels the dialog, which calls neither method.
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.msg_rate_app)
                .setPositiveButton(R.string.action_rate, (dialog, which) -> listener.onRate())
                .setNegativeButton(R.string.action_dislike, (dialog, which) -> listener.onDislike())
                .create();
    }
}

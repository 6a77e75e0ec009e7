/*
 * A confirmation AlertDialog that takes one int argument, stored under BUNDLE_KEY_VALUE and passed
 * to getMessage. Subclasses change the text and the stored key by overriding getMessage and
 * getDontAskKey. Yes writes true under the key to Paper when the box is ticked and then runs
 * onConfirm; No only closes the dialog.
 */
package com.obralix.email2018.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import com.obralix.email2018.ui.base.BaseDialogFragment;
import com.obralix.mail.email.emailclient.R;

import io.paperdb.Paper;

/** Asks before deleting the selected mails; "don't ask again" stores its key, and the helper then skips the dialog. */
public class ConfirmDeleteDialog extends BaseDialogFragment {
    /**
     * Not kept in the arguments. After the system recreates the dialog it is null until set again,
     * and Yes then only stores the key.
     */
    private Runnable onConfirm;

    public static ConfirmDeleteDialog newInstance(int count) {
        return withValue(new ConfirmDeleteDialog(), count);
    }

    /**
     * Generic so that subclasses reuse the same argument setup and get their own type back, as
     * ConfirmSpamDialog does with a folder type.
     */
    static <T extends ConfirmDeleteDialog> T withValue(T dialog, int value) {
        Bundle bundle = new Bundle();
        bundle.putInt("BUNDLE_KEY_VALUE", value);
        dialog.setArguments(bundle);
        return dialog;
    }

    public void setOnConfirm(Runnable onConfirm) {
        this.onConfirm = onConfirm;
    }

    protected String getMessage(int count) {
        // The count picks the plural form and also fills its placeholder, so in English 1 picks
        // the singular text.
        return getResources().getQuantityString(R.plurals.msg_confirm_delete, count, count);
    }

    protected String getDontAskKey() {
        return "KEY_DONT_ASK_CONFIRM_DELETE";
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CheckBox dontAsk = new CheckBox(requireContext());
        dontAsk.setText(R.string.msg_dont_ask_again);
        return new AlertDialog.Builder(requireContext(), R.style.AlertDialogDanger)
                .setMessage(getMessage(requireArguments().getInt("BUNDLE_KEY_VALUE")))
                .setView(dontAsk)
                .setPositiveButton(R.string.msg_yes, (dialog, which) -> {
                    // The key is written before onConfirm runs, so the choice is kept whatever the
                    // action then does.
                    if (dontAsk.isChecked()) Paper.book().write(getDontAskKey(), true);
                    if (onConfirm != null) onConfirm.run();
                })
                .setNegativeButton(R.string.msg_no, null)
                .create();
    }
}

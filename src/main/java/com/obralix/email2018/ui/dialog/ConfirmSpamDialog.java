/*
 * Reuses the delete dialog's flow with a folder type as its argument. It chooses between the spam
 * and not-spam texts and keeps its own don't-ask key.
 */
package com.obralix.email2018.ui.dialog;

import com.obralix.mail.email.emailclient.R;

/** Asks before moving mails to spam, or out of it when they are in the spam folder (type 3). */
public class ConfirmSpamDialog extends ConfirmDeleteDialog {

    public static ConfirmSpamDialog newInstance(int folderType) {
        return withValue(new ConfirmSpamDialog(), folderType);
    }

    @Override
    protected String getMessage(int folderType) {
        // Any folder type other than 3 asks to mark the mails as spam.
        return getString(folderType == 3 ? R.string.msg_confirm_not_spam : R.string.msg_confirm_spam);
    }

    @Override
    protected String getDontAskKey() {
        return "KEY_DONT_ASK_CONFIRM_SPAM";
    }
}

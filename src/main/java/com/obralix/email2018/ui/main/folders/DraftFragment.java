/*
 * Lists drawer entry 3 through MailFragment, but a tapped mail goes to ComposeMailActivity instead
 * of MailFragment's own opening.
 */
package com.obralix.email2018.ui.main.folders;

import android.content.Intent;

import com.obralix.email2018.data.model.Mail;
import com.obralix.email2018.ui.compose.ComposeMailActivity;
import com.obralix.email2018.ui.main.MailFragment;

/** The drafts (drawer entry 3): a tapped draft opens in compose. */
public class DraftFragment extends MailFragment {
    @Override
    protected int getMenuId() {
        return 3;
    }

    @Override
    protected void openMail(Mail mail) {
        // The Mail object itself goes into the extra, so it must be Serializable or Parcelable for
        // this putExtra call to compile.
        startActivity(new Intent(getContext(), ComposeMailActivity.class)
                .putExtra("DRAFT_MAIL_PARAMS", true).putExtra("PASS_EMAIL_ID_IN_REALM", mail));
    }
}

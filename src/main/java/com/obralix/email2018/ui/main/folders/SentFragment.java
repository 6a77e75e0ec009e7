/*
 * Only the reported drawer entry number differs from MailFragment; it follows MainNavigationView's
 * numbering.
 */
package com.obralix.email2018.ui.main.folders;

import com.obralix.email2018.ui.main.MailFragment;

/** The sent mails (drawer entry 2). */
public class SentFragment extends MailFragment {
    @Override
    protected int getMenuId() {
        return 2;
    }
}

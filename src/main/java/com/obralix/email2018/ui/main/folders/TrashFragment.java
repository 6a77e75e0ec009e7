/*
 * Only the reported entry number differs from MailFragment; it follows MainNavigationView's
 * numbering.
 */
package com.obralix.email2018.ui.main.folders;

import com.obralix.email2018.ui.main.MailFragment;

/** The trash (drawer entry 6). */
public class TrashFragment extends MailFragment {
    @Override
    protected int getMenuId() {
        return 6;
    }
}

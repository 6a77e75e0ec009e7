/*
 * Changes nothing in MailFragment but the drawer entry number it reports.
 */
package com.obralix.email2018.ui.main.folders;

import com.obralix.email2018.ui.main.MailFragment;

/** The inbox (drawer entry 1). */
public class InboxFragment extends MailFragment {
    @Override
    protected int getMenuId() {
        return 1;
    }
}

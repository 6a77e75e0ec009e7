/*
 * Changes only the drawer entry number and the starting filter; FLAGGED is the same value
 * FilterSelectDialogFragment marks for flagged.
 */
package com.obralix.email2018.ui.main.folders;

import com.obralix.email2018.common.FilterType;
import com.obralix.email2018.ui.main.MailFragment;

/** The flagged mails of the drawer's folder (entry 4), which has no folder of its own. */
public class StarredFragment extends MailFragment {
    @Override
    protected int getMenuId() {
        return 4;
    }

    @Override
    protected FilterType getDefaultFilter() {
        return FilterType.FLAGGED;
    }
}

/*
 * Keeps MailFragment's behaviour and changes only two answers: the drawer entry it reports and the
 * filter it starts with.
 */
package com.obralix.email2018.ui.main.folders;

import com.obralix.email2018.common.FilterType;
import com.obralix.email2018.ui.main.MailFragment;

/** The unread mails of the drawer's folder (entry 7), which has no folder of its own. */
public class AllUnreadFragment extends MailFragment {
    @Override
    protected int getMenuId() {
        return 7;
    }

    @Override
    protected FilterType getDefaultFilter() {
        return FilterType.UN_READ;
    }
}

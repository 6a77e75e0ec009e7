package com.obralix.email2018.ui.main;

/**
 * Placeholder: the search, which the toolbar opens over the list; SearchFragment.java takes its
 * place when its search view joins the build.
 */
public class SearchFragment extends MailFragment {
    /** Leaving the search refreshes the mails, as the search itself does. */
    public boolean onBackPressedHandled() {
        ((MainActivity) getActivity()).refreshMails();
        return false;
    }
}

/*
 * Search page of the mail list. Typing and option changes only update the inputs of
 * SearchViewModel, whose resultsMediator drives the shown list. A server search runs only from the
 * search button, the keyboard action or pull-to-refresh. Its success callback stores the results
 * with saveEmails (replace false) and hides the spinner; it does not hand them to the adapter
 * itself. The selected folder comes from the main view model and is mirrored into both the search
 * view and SearchViewModel.
 */
package com.obralix.email2018.ui.main;

import android.text.TextUtils;

import butterknife.BindView;

import com.obralix.email2018.data.model.Mail;
import com.obralix.email2018.data.remote.callback.ResultCallback;
import com.obralix.email2018.ui.main.customview.SearchView;
import com.obralix.email2018.ui.main.viewmodel.SearchViewModel;
import com.obralix.email2018.utils.AppSettings;
import com.obralix.email2018.utils.ClickGuard;
import com.obralix.email2018.utils.LogUtils;
import com.obralix.email2018.utils.NetworkUtils;
import com.obralix.email2018.utils.ToastUtils;
import com.obralix.mail.email.emailclient.R;

import java.util.List;

public class SearchFragment extends MailFragment implements SearchView.SearchListener {

    private SearchViewModel viewModel;

    @BindView(R.id.search_view)
    public SearchView searchView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    public String getFolder() {
        return getMainViewModel().folderName.getValue();
    }

    @Override
    protected int getMenuId() {
        return getMainViewModel().selectedTab;
    }

    @Override
    protected void onPageHidden() {
        super.onPageHidden();
        hideKeyboard();
    }

    @Override
    protected void resetView() {
        hasLoaded = false;
        searchView.setText("");
    }

    @Override
    protected void initViews() {
        searchView.setListener(this);
        mailsCallback = new ResultCallback<List<Mail>>() {
            @Override
            public void onSuccess(List<Mail> mails) {
                // Results that arrive after the fragment is detached are dropped, and the spinner
                // is then not hidden by this branch.
                if (isAdded()) {
                    LogUtils.log("MailFragment getListMails onSuccess ", mails.size(), getFolder());
                    // Results are stored under the search view's folder, not getFolder(). replace
                    // is false, so the folder's cached mails are merged with the results rather
                    // than cleared.
                    EmailSyncHelper.saveEmails(searchView.getFolder(), mails, false);
                    hideLoading();
                }
            }

            @Override
            public void onFailure(String message) {
                super.onFailure(message);
                LogUtils.log("MailFragment getListMails onFailure", getFolder(), message);
                hideLoading();
            }
        };
        // Pull-to-refresh turns the refresh spinner straight off, clears the selection, and reruns
        // the search with the view's current options, so the empty-text check in search still
        // applies.
        mSwipeRefresh.setOnRefreshListener(() -> {
            adapter.clearSelection();
            mSwipeRefresh.setRefreshing(false);
            searchView.clearSearchFocus();

            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.show(R.string.msg_please_check_internet_connect);
                return;
            }
            search(searchView.getSearchString(), searchView.getSearchType(),
                    searchView.isFlaggedChecked(), searchView.isWithAttachmentsChecked(), searchView.getFolder());
        });
    }

    // keeps the search view's folder in sync with the selected folder and observes the search results
    @Override
    protected void initObservers() {
        getMainViewModel().folderName.observe(this, folder -> searchView.setFolder(folder));
        searchView.setFolder(getFolder());
        // onSearchTextChanged and the option callbacks use viewModel, which is only assigned here.
        viewModel = new androidx.lifecycle.ViewModelProvider(this).get(SearchViewModel.class);
        viewModel.folder.setValue(getFolder());
        viewModel.resultsMediator.observe(this, this::onMailsChanged);
        // Both the search results and the global mail change events feed the same onMailsChanged
        // handler.
        Mail.changeEvent.observe(this, this::onMailsChanged);
    }

    @Override
    public void onSearchTextChanged(String searchString, int filterType, boolean flaged, boolean withAttachments, String folder) {
        // Typing only updates searchText. A server search starts only from the search button or
        // the keyboard action.
        viewModel.searchText.setValue(searchString);
    }

    @Override
    public void onSearchClick(String searchString, int filterType, boolean flaged, boolean withAttachments, String folder) {
        search(searchString, filterType, flaged, withAttachments, folder);
    }

    @Override
    public void onKeyboardSearchClick(String searchString, int filterType, boolean flaged, boolean withAttachments, String folder) {
        LogUtils.log("SearchFragment onClickSearchIconFromKeyboard searchEmailsFromServer");
        search(searchString, filterType, flaged, withAttachments, folder);
    }

    private void search(String searchString, int filterType, boolean flaged, boolean withAttachments, String folder) {
        // Empty text and a missing network each stop with a toast before loading is shown, so no
        // spinner is left running.
        if (TextUtils.isEmpty(searchString)) {
            ToastUtils.show(getString(R.string.plz_input_text_to_search));
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.show(R.string.msg_please_check_internet_connect);
            return;
        }

        showLoading();
        EmailSyncHelper.searchEmails(searchString, filterType, flaged, withAttachments, folder, mailsCallback);
        searchView.clearSearchFocus();
        ClickGuard.hideKeyboard(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        ClickGuard.hideKeyboard(getActivity());
    }

    @Override
    public void onBackClick() {
        getActivity().onBackPressed();
        ClickGuard.hideKeyboard(getActivity());
    }

    @Override
    public void onSearchTypeSelected(int pos) {
        // Each option change clears the shown mails before it updates its view model input, so
        // results from the old options do not stay on screen.
        clearMails();
        viewModel.filterType.setValue(pos);
    }

    @Override
    public void onFlaggedChecked(boolean isChecked) {
        clearMails();
        viewModel.flaggedOnly.setValue(isChecked);
    }

    @Override
    public void onAttachmentsChecked(boolean isChecked) {
        clearMails();
        viewModel.withAttachmentsOnly.setValue(isChecked);
    }

    @Override
    public void onFolderSelected(String folder) {
        clearMails();
        viewModel.folder.setValue(folder);
    }

    public void hideKeyboard() {
        ClickGuard.hideKeyboard(getActivity());
    }

    public boolean onBackPressedHandled() {
        ((MainActivity) getActivity()).refreshMails();
        return false;
    }
}

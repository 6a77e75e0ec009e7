/*
 * Hosts a swipe-to-refresh RecyclerView whose rows come from the mediator of MailListViewModel,
 * which is built for one drawer entry and one folder name. MainViewModel is shared with the
 * activity and carries the selection, the folder name and the selected account. Server work goes
 * through EmailSyncHelper: reloadMails syncs the folder and applyFilter fetches filtered mails.
 * Each result is saved to the local store and reaches the list through the mediator, not directly.
 * onAccountChanged decides when to reload, and subclasses change the layout, the menu id, the
 * default filter, openMail and onPageHidden.
 */
package com.obralix.email2018.ui.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.obralix.email2018.common.FilterType;
import com.obralix.email2018.data.local.AccountLocalStore;
import com.obralix.email2018.data.model.Email;
import com.obralix.email2018.data.model.Mail;
import com.obralix.email2018.data.remote.callback.ResultCallback;
import com.obralix.email2018.ui.main.actions.ActionWithMailHelper;
import com.obralix.email2018.ui.main.viewmodel.MailListViewModel;
import com.obralix.email2018.ui.main.viewmodel.MainViewModel;
import com.obralix.email2018.utils.ListUtils;
import com.obralix.mail.email.emailclient.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The mails of one drawer entry, from the local store, with a filter; the server's first pages are
 * synced into the store once an account is there, and again on pull to refresh. The selection is
 * kept in the main view model, which opens the activity's action mode.
 */
public class MailFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.swipe_refresh)
    public SwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.rv_mails)
    RecyclerView rvMails;

    /**
     * Created in onCreateView before initObservers, which binds setSelection to it.
     */
    public MailAdapter adapter;
    /** True once this list has been synced with the server for the current account. */
    protected boolean hasLoaded;
    /**
     * Shared by pull to refresh and the first load. It passes true to saveEmails, where the filter
     * path passes false.
     */
    protected ResultCallback<List<Mail>> mailsCallback;
    protected MailListViewModel viewModel;
    /**
     * The address of the last valid account seen, null until the first one. TextUtils.equals
     * compares it safely while it is still null.
     */
    private String accountAddress;
    private Unbinder unbinder;

    protected int getLayoutId() {
        return R.layout.fragment_mail;
    }

    /** The drawer entry (1 inbox ... 7 all unread); by default the one selected. */
    protected int getMenuId() {
        return getMainViewModel().selectedTab;
    }

    /** The filter the list starts with. */
    protected FilterType getDefaultFilter() {
        return FilterType.ALL;
    }

    /** The server folder of this list. */
    public String getFolder() {
        // Reads the current account and the folder name on every call, so the result follows both.
        return AccountLocalStore.getFolderName(AccountLocalStore.getCurrentAccount(), getMenuId(), getMainViewModel().folderName.getValue());
    }

    public MainViewModel getMainViewModel() {
        // An activity-scoped provider, so every fragment of the activity gets the same
        // MainViewModel.
        return new ViewModelProvider(requireActivity()).get(MainViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        adapter = new MailAdapter(this);
        rvMails.setLayoutManager(new LinearLayoutManager(getContext()));
        rvMails.setAdapter(adapter);
        // initViews runs first, so the refresh listener and mailsCallback exist before any
        // observer can call reloadMails.
        initViews();
        initObservers();
        return view;
    }

    protected void initViews() {
        mSwipeRefresh.setOnRefreshListener(this);
        mailsCallback = new ResultCallback<List<Mail>>() {
            @Override
            public void onSuccess(List<Mail> mails) {
                if (!isAdded()) return;
                EmailSyncHelper.saveEmails(getFolder(), mails, true);
                hideLoading();
            }

            @Override
            public void onFailure(String message) {
                hideLoading();
            }
        };
    }

    protected void initObservers() {
        // Scoped to this fragment and given the folder name and menu id as they are at this
        // moment.
        viewModel = new ViewModelProvider(this, new MailListViewModel.MailListViewModelFactory(requireActivity().getApplication(),
                getMainViewModel().folderName.getValue(), getMenuId())).get(MailListViewModel.class);
        // The filter is set before observing, so the mediator's first query already has one.
        viewModel.filterType.setValue(getDefaultFilter());
        viewModel.getMailsMediator().observe(getViewLifecycleOwner(), this::onMailsChanged);
        getMainViewModel().emailsById.observe(getViewLifecycleOwner(), adapter::setSelection);
        getMainViewModel().getSelectedEmailMediator().observe(getViewLifecycleOwner(), this::onAccountChanged);
    }

    private void onAccountChanged(Email account) {
        // Emissions without a valid account are ignored and leave the list as it is.
        if (!AccountLocalStore.isValid(account)) return;
        // Taken on the first valid account or on a switch to another one. The same account emitted
        // again skips the reset.
        if (!TextUtils.equals(accountAddress, account.getAddress())) {
            accountAddress = account.getAddress();
            resetView();
            // the list's query reads the current account: run it again for this one
            viewModel.filterType.setValue(viewModel.filterType.getValue());
        }
        // For the same account this reloads only while nothing has loaded yet. After a switch,
        // resetView has just cleared hasLoaded, so it reloads.
        if (!hasLoaded) {
            hasLoaded = true;
            reloadMails();
        }
    }

    /** Forgets what was loaded, so the next account loads again. */
    protected void resetView() {
        // An override must keep clearing hasLoaded, or onAccountChanged will not reload after a
        // switch.
        hasLoaded = false;
    }

    protected void onPageHidden() {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) onPageHidden();
    }

    @Override
    public void onRefresh() {
        reloadMails();
    }

    /** Syncs the pages shown so far from the server into the local store. */
    public void reloadMails() {
        Email account = AccountLocalStore.getCurrentAccount();
        if (!AccountLocalStore.isValid(account)) {
            // With no valid account, the spinner a pull started is stopped and nothing is fetched.
            hideLoading();
            return;
        }
        showLoading();
        // Passes the number of rows now shown, so with 40 rows it passes 40 and with an empty list
        // 0.
        EmailSyncHelper.syncEmails(getFolder(), adapter.getItemCount(), account, mailsCallback);
    }

    public FilterType getFilterType() {
        return viewModel.filterType.getValue();
    }

    public void onFilterSelected(FilterType filterType) {
        applyFilter(filterType);
    }

    /** Shows the folder's mails that pass the filter, fetching those the server holds. */
    public void applyFilter(FilterType filterType) {
        viewModel.filterType.setValue(filterType);
        // ALL returns right after setting the filter, with no server fetch, so the list updates
        // from the store alone.
        if (filterType == FilterType.ALL) return;
        showLoading();
        EmailSyncHelper.filterEmails(filterType, getFolder(), new ResultCallback<List<Mail>>() {
            @Override
            public void onSuccess(List<Mail> mails) {
                // A result that arrives after the fragment is detached is dropped, because
                // getFolder needs the activity through requireActivity.
                if (!isAdded()) return;
                EmailSyncHelper.saveEmails(getFolder(), mails, false);
                hideLoading();
            }

            @Override
            public void onFailure(String message) {
                hideLoading();
            }
        });
    }

    /** Runs a selection-mode action (MainActionModeCallback's codes) on the selected mails. */
    public void performAction(int actionType) {
        // Copies the values, so the action works on a fixed list even if the selection changes in
        // the meantime.
        HashMap<String, Mail> selected = getMainViewModel().emailsById.getValue();
        List<Mail> mails = selected == null ? new ArrayList<>() : new ArrayList<>(selected.values());
        ActionWithMailHelper.performAction(getContext(), getParentFragmentManager(), getView(), actionType, mails,
                new ActionWithMailHelper.ActionCallback() {
                    @Override
                    public void onComplete(List<Mail> markedEmails) {
                        // Clearing goes through the main view model, so the selection ends for
                        // every observer of emailsById.
                        adapter.clearSelection();
                    }
                });
    }

    /** Tapping a mail while mails are selected adds or removes it; otherwise it opens it. */
    void onMailClick(Mail mail) {
        // With no mail selected a tap opens the mail, and otherwise it toggles that mail's
        // selection.
        if (ListUtils.isEmpty(getMainViewModel().emailsById.getValue())) {
            openMail(mail);
        } else {
            onMailLongClick(mail);
        }
    }

    void onMailLongClick(Mail mail) {
        // Builds a new map instead of changing the current one, so setValue hands observers a
        // different object and the adapter never holds a map that is being edited.
        HashMap<String, Mail> selected = new HashMap<>();
        if (getMainViewModel().emailsById.getValue() != null) selected.putAll(getMainViewModel().emailsById.getValue());
        // A toggle: remove returns the old entry when the id was selected, and otherwise the mail
        // is added. Long pressing the same mail twice therefore leaves it unselected.
        if (selected.remove(mail.id) == null) selected.put(mail.id, mail);
        getMainViewModel().emailsById.setValue(selected);
    }

    /** No screen shows a single mail here; the lists that open one override this. */
    protected void openMail(Mail mail) {
    }

    /** True while this list is on screen. */
    public boolean isSearchActive() {
        // Reports visibility only and reads no search state.
        return isVisible();
    }

    /** Shows the mails, and fetches the bodies that their previews still lack. */
    public void onMailsChanged(List<Mail> mails) {
        adapter.setItems(mails);
        // The first mail's folderName is used for the whole batch.
        if (mails != null && !mails.isEmpty()) EmailActions.fetchBodiesNew(mails, mails.get(0).folderName);
    }

    public void clearMails() {
        adapter.setItems(new ArrayList<>());
    }

    public void showLoading() {
        // Null-checked because onDestroyView clears the binding, while server callbacks can still
        // arrive after that.
        if (mSwipeRefresh != null) mSwipeRefresh.setRefreshing(true);
    }

    public void hideLoading() {
        if (mSwipeRefresh != null) mSwipeRefresh.setRefreshing(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding sets mSwipeRefresh and rvMails to null, and a second unbind would throw.
        unbinder.unbind();
    }
}

package com.obralix.email2018.ui.main.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;

import com.obralix.email2018.util.AppSettings;
import com.obralix.email2018.data.model.Email;
import com.obralix.email2018.data.model.Mail;
import com.obralix.email2018.data.local.AccountLocalStore;
import com.obralix.email2018.data.local.EmailRepository;

import java.util.List;

/**
 * Search state. Each filter is its own LiveData, and a change to any of them reruns the whole
 * query with the latest values.
 */
public class SearchViewModel extends AndroidViewModel {
    public MutableLiveData<Integer> filterType;
    public MutableLiveData<Boolean> flaggedOnly;
    private LiveData<List<Mail>> searchResults;
    public MutableLiveData<Boolean> withAttachmentsOnly;
    public MutableLiveData<String> keyword;
    public MutableLiveData<String> senderFilter;
    public MediatorLiveData<List<Mail>> resultsMediator;
    private MediatorLiveData<Boolean> triggerMediator;

    public SearchViewModel(Application application) {
        super(application);

        // initFields has to come first, because buildResults adds these LiveData objects as
        // sources and they must already exist.
        initFields();

        searchResults = buildResults();
        resultsMediator.addSource(searchResults, resultsMediator::b);
    }

    private void initFields() {
        filterType = new MutableLiveData<>();
        flaggedOnly = new MutableLiveData<>();
        withAttachmentsOnly = new MutableLiveData<>();
        keyword = new MutableLiveData<>();
        // This placeholder is replaced in the constructor by the LiveData that buildResults
        // returns.
        searchResults = new MutableLiveData<>();
        senderFilter = new MutableLiveData<>();

        resultsMediator = new MediatorLiveData<>();
        triggerMediator = new MediatorLiveData<>();

        filterType.b(0);
        flaggedOnly.b(false);
        withAttachmentsOnly.b(false);
        keyword.b("");
    }

    // re-runs the search whenever one of the filters changes
    private LiveData<List<Mail>> buildResults() {

        // add all sources that trigger search here
        triggerMediator.addSource(filterType, value -> {
            triggerMediator.b(true);
        });

        triggerMediator.addSource(flaggedOnly, value -> {
            triggerMediator.b(true);
        });

        triggerMediator.addSource(withAttachmentsOnly, value -> {
            triggerMediator.b(true);
        });

        triggerMediator.addSource(keyword, value -> {
            triggerMediator.b(true);
        });

        triggerMediator.addSource(senderFilter, value -> {
            triggerMediator.b(true);
        });

        //  listens to values and runs search again with final values
        return Transformations.b(triggerMediator, change -> {

            Email email = AccountLocalStore.getCurrentEmail();
            // canSearch checks both the holders and their values for null, so the asserts below
            // only restate it. Asserts run only when enabled.
            if (!canSearch()) {
                return null;
            }

            assert filterType != null;
            Integer filter = filterType.b();
            assert filter != null;
            assert this.flaggedOnly.b() != null;
            assert this.withAttachmentsOnly.b() != null;

            String accountAddress = email.getAddress();
            String keyword1 = this.keyword.b();
            String senderAddress = senderFilter.b();

            // Filter code 0 includes incoming, outgoing and drafts, while 1, 2 and 3 include only
            // one each. Any other code includes none of them.
            boolean incoming = filter == 0 || filter == 1;
            boolean outgoing = filter == 0 || filter == 2;
            boolean drafts = filter == 0 || filter == 3;

            boolean flaggedFilter = this.flaggedOnly.b();
            boolean withAttachmentsFilter = this.withAttachmentsOnly.b();

            // Lax matching is off and both date bounds are -1 on every search. None of these
            // follow a filter.
            boolean laxMatch = false;
            int dateFrameStart = -1;
            int dateFrameEnd = -1;

            return EmailRepository.getInstance().searchEmails(accountAddress, keyword1, senderAddress,
                    incoming, outgoing, drafts, flaggedFilter, withAttachmentsFilter,
                    laxMatch, dateFrameStart,
                    dateFrameEnd);

        });
    }

    private boolean canSearch() {

        // The first call checks the LiveData holders and the second their values. The && skips the
        // second call when a holder is null.
        return AppSettings.areNonNull(senderFilter, filterType, flaggedOnly, keyword, withAttachmentsOnly) &&
                AppSettings.areNonNull(senderFilter.b(), filterType.b(), flaggedOnly.b(), keyword.b(), withAttachmentsOnly.b());
    }

}

package com.obralix.email2018.ui.main.viewmodel;

import android.app.Application;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.obralix.email2018.utils.AppSettings;
import com.obralix.email2018.data.model.Email;
import com.obralix.email2018.data.model.Mail;
import com.obralix.email2018.data.local.AccountLocalStore;
import com.obralix.email2018.data.local.LocalRepository;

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
        resultsMediator.addSource(searchResults, resultsMediator::setValue);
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

        filterType.setValue(0);
        flaggedOnly.setValue(false);
        withAttachmentsOnly.setValue(false);
        keyword.setValue("");
        senderFilter.setValue("");
    }

    // re-runs the search whenever one of the filters changes
    private LiveData<List<Mail>> buildResults() {

        // add all sources that trigger search here
        triggerMediator.addSource(filterType, value -> {
            triggerMediator.setValue(true);
        });

        triggerMediator.addSource(flaggedOnly, value -> {
            triggerMediator.setValue(true);
        });

        triggerMediator.addSource(withAttachmentsOnly, value -> {
            triggerMediator.setValue(true);
        });

        triggerMediator.addSource(keyword, value -> {
            triggerMediator.setValue(true);
        });

        triggerMediator.addSource(senderFilter, value -> {
            triggerMediator.setValue(true);
        });

        //  listens to values and runs search again with final values
        return Transformations.switchMap(triggerMediator, change -> {

            Email email = AccountLocalStore.getCurrentAccount();
            // canSearch checks both the holders and their values for null, so the asserts below
            // only restate it. Asserts run only when enabled.
            if (!canSearch()) {
                return null;
            }

            assert filterType != null;
            Integer filter = filterType.getValue();
            assert filter != null;
            assert this.flaggedOnly.getValue() != null;
            assert this.withAttachmentsOnly.getValue() != null;

            String accountAddress = email.getAddress();
            String keyword1 = this.keyword.getValue();
            String senderAddress = senderFilter.getValue();

            // Filter code 0 includes incoming, outgoing and drafts, while 1, 2 and 3 include only
            // one each. Any other code includes none of them.
            boolean incoming = filter == 0 || filter == 1;
            boolean outgoing = filter == 0 || filter == 2;
            boolean drafts = filter == 0 || filter == 3;

            boolean flaggedFilter = this.flaggedOnly.getValue();
            boolean withAttachmentsFilter = this.withAttachmentsOnly.getValue();

            // Lax matching is off and both date bounds are -1 on every search. None of these
            // follow a filter.
            boolean laxMatch = false;
            int dateFrameStart = -1;
            int dateFrameEnd = -1;

            return LocalRepository.getInstance().searchEmails(accountAddress, keyword1, senderAddress,
                    incoming, outgoing, drafts, flaggedFilter, withAttachmentsFilter,
                    laxMatch, dateFrameStart,
                    dateFrameEnd);

        });
    }

    private boolean canSearch() {

        // The first call checks the LiveData holders and the second their values. The && skips the
        // second call when a holder is null.
        return AppSettings.areNonNull(senderFilter, filterType, flaggedOnly, keyword, withAttachmentsOnly) &&
                AppSettings.areNonNull(senderFilter.getValue(), filterType.getValue(), flaggedOnly.getValue(), keyword.getValue(), withAttachmentsOnly.getValue());
    }

}

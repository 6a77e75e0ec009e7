/*
 * Drives mail search from five observable inputs: a filter code, flagged-only and attachments-only
 * flags, a folder and the search text. initFields creates the inputs with defaults, which must
 * happen before buildResults attaches each of them to triggerMediator. Any input change sets the
 * trigger, and switchMap then swaps in a new repository search built from the current values of
 * all five. resultsMediator forwards whichever result source is current to its observers.
 */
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

public class SearchViewModel extends AndroidViewModel {
    public MutableLiveData<Integer> filterType;
    public MutableLiveData<Boolean> flaggedOnly;
    private LiveData<List<Mail>> searchResults;
    public MutableLiveData<Boolean> withAttachmentsOnly;
    public MutableLiveData<String> folder;
    public MutableLiveData<String> searchText;
    public MediatorLiveData<List<Mail>> resultsMediator;
    private MediatorLiveData<Boolean> triggerMediator;

    public SearchViewModel(Application application) {
        super(application);

        initFields();

        searchResults = buildResults();
        // searchResults is the switchMap output, so resultsMediator keeps one source while the
        // query behind it changes.
        resultsMediator.addSource(searchResults, resultsMediator::setValue);
    }

    private void initFields() {
        filterType = new MutableLiveData<>();
        flaggedOnly = new MutableLiveData<>();
        withAttachmentsOnly = new MutableLiveData<>();
        folder = new MutableLiveData<>();
        searchResults = new MutableLiveData<>();
        searchText = new MutableLiveData<>();

        resultsMediator = new MediatorLiveData<>();
        triggerMediator = new MediatorLiveData<>();

        // Defaults: code 0 searches all three fields, both flags off, empty folder and text;
        // canSearch needs every value non-null before a search runs.
        filterType.setValue(0);
        flaggedOnly.setValue(false);
        withAttachmentsOnly.setValue(false);
        folder.setValue("");
        searchText.setValue("");
    }

    // re-runs the search whenever one of the filters changes
    private LiveData<List<Mail>> buildResults() {

        // add all sources that trigger search here
        triggerMediator.addSource(filterType, value -> {
            // The emitted value is ignored; only the change matters, since the switchMap lambda
            // reads every input itself.
            triggerMediator.setValue(true);
        });

        triggerMediator.addSource(flaggedOnly, value -> {
            triggerMediator.setValue(true);
        });

        triggerMediator.addSource(withAttachmentsOnly, value -> {
            triggerMediator.setValue(true);
        });

        triggerMediator.addSource(folder, value -> {
            triggerMediator.setValue(true);
        });

        triggerMediator.addSource(searchText, value -> {
            triggerMediator.setValue(true);
        });

        //  listens to values and runs search again with final values
        return Transformations.switchMap(triggerMediator, change -> {

            Email email = AccountLocalStore.getCurrentAccount();
            // When canSearch fails the lambda yields null, so switchMap drops the previous query
            // source and the results keep their last value.
            if (!canSearch()) {
                return null;
            }

            assert filterType != null;
            Integer filter = filterType.getValue();
            assert filter != null;
            assert this.flaggedOnly.getValue() != null;
            assert this.withAttachmentsOnly.getValue() != null;

            String accountAddress = email.getAddress();
            String folderName = this.folder.getValue();
            String text = searchText.getValue();

            // Filter code 0 searches sender, recipients and subject, while 1, 2 and 3 search only
            // one each. Any other code searches none of them.
            boolean byFrom = filter == 0 || filter == 1;
            boolean byTo = filter == 0 || filter == 2;
            // For example code 2 gives byFrom false, byTo true, bySubject false; code 4 gives all
            // three false.
            boolean bySubject = filter == 0 || filter == 3;

            boolean flaggedFilter = this.flaggedOnly.getValue();
            boolean withAttachmentsFilter = this.withAttachmentsOnly.getValue();

            // These three arguments are fixed here and do not follow any input.
            boolean laxMatch = false;
            int dateFrameStart = -1;
            int dateFrameEnd = -1;

            return LocalRepository.getInstance().searchEmails(accountAddress, folderName, text,
                    byFrom, byTo, bySubject, flaggedFilter, withAttachmentsFilter,
                    laxMatch, dateFrameStart,
                    dateFrameEnd);

        });
    }

    private boolean canSearch() {

        // The && skips the second call, which reads each holder's value, whenever the first call
        // on the holders themselves returns false.
        return AppSettings.areNonNull(searchText, filterType, flaggedOnly, folder, withAttachmentsOnly) &&
                AppSettings.areNonNull(searchText.getValue(), filterType.getValue(), flaggedOnly.getValue(), folder.getValue(), withAttachmentsOnly.getValue());
    }

}

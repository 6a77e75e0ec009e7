/*
 * Holds state shared by the main screen: the open folder's name and title, the selected tab, and
 * the account row for the current account address. The constructor starts name and title at the
 * inbox string and the tab at 1, then maps the full account list to the matching account and
 * forwards it through a mediator that getSelectedEmailMediator hands out.
 */
package com.obralix.email2018.ui.main.viewmodel;

import android.app.Application;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.obralix.email2018.data.local.AccountLocalStore;
import com.obralix.email2018.data.model.Email;
import com.obralix.email2018.data.model.Mail;
import com.obralix.email2018.data.local.LocalRepository;
import com.obralix.mail.email.emailclient.R;

import java.util.HashMap;
import java.util.List;

public class MainViewModel extends AndroidViewModel {
    public String selectedAccountAddress;
    public int selectedTab;
    public MutableLiveData<String> folderName = new MutableLiveData<>();
    public MutableLiveData<String> folderTitle = new MutableLiveData<>();
    private final MediatorLiveData<Email> selectedEmailMediator = new MediatorLiveData<>();
    private final MediatorLiveData<List<Mail>> emailsMediator = new MediatorLiveData<>();
    public MutableLiveData<HashMap<String, Mail>> emailsById = new MutableLiveData<>();
    public final LiveData<List<Email>> allEmails;
    public MutableLiveData<Integer> accountState = new MutableLiveData<>();
    private final LiveData<Email> currentEmail;

    public MainViewModel(Application application) {
        super(application);
        folderName.setValue(application.getString(R.string.inbox));
        folderTitle.setValue(application.getString(R.string.inbox));
        selectedTab = 1;

        allEmails = LocalRepository.getInstance().database.emailDao().getAllEmails();

        // Re-runs whenever the account list changes; the first address equal to the current one,
        // ignoring case, wins, and null is emitted when none matches.
        currentEmail = Transformations.map(allEmails, emails -> {
            // find the account whose address is the current one
            for (int i = 0; i < emails.size(); i++) {
                if (AccountLocalStore.getCurrentAccountEmail().equalsIgnoreCase(emails.get(i).getAddress())) {
                    return emails.get(i);
                }
            }
            return null;
        });

        selectedEmailMediator.addSource(currentEmail, selectedEmailMediator::setValue);
    }

    /**
     * Typed as LiveData so callers can observe the mediator but not set its value.
     */
    public LiveData<Email> getSelectedEmailMediator() {
        return selectedEmailMediator;
    }
}

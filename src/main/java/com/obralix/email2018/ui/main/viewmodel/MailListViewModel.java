/*
 * Builds the live data behind one folder's mail list: the account row whose address matches the
 * current account, and that folder's mails narrowed by the chosen filter. The constructor calls
 * loadMails, which wires both chains from the database singleton, then attaches each chain to a
 * final mediator that observers use. Writing filterType re-runs the folder query through switchMap
 * with the folder and menu id given at construction; the nested factory passes those values in.
 */
package com.obralix.email2018.ui.main.viewmodel;

import android.app.Application;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.obralix.email2018.common.FilterType;
import com.obralix.email2018.data.model.Email;
import com.obralix.email2018.data.model.Mail;
import com.obralix.email2018.data.local.AccountLocalStore;
import com.obralix.email2018.data.local.EmailDatabase;
import com.obralix.email2018.data.local.LocalRepository;

import java.util.List;

public class MailListViewModel extends AndroidViewModel {
    private LiveData<List<Email>> allEmails;
    public LiveData<Email> currentEmail;
    private LiveData<List<Mail>> mails;
    /**
     * Created at field initialisation and never replaced; the constructor adds currentEmail and
     * mails as their sources.
     */
    private final MediatorLiveData<Email> currentEmailMediator = new MediatorLiveData<>();
    private final MediatorLiveData<List<Mail>> mailsMediator = new MediatorLiveData<>();
    public MutableLiveData<FilterType> filterType = new MutableLiveData<>();

    public MailListViewModel(Application application, String defaultFolder, int menuId) {
        super(application);
        loadMails(defaultFolder, menuId);
        // Must follow loadMails, because currentEmail and mails are only assigned there and are
        // null before it runs.
        currentEmailMediator.addSource(currentEmail, currentEmailMediator::setValue);
        mailsMediator.addSource(mails, mailsMediator::setValue);
    }

    public void loadMails(String defaultFolder, int menuId) {

        // set default filter type
        filterType.setValue(FilterType.ALL);

        // db is captured by the switchMap lambda below, so every later filter change queries this
        // same database object.
        EmailDatabase db = LocalRepository.getInstance().database;

        // a list of all accounts, the currentEmail account is chosen from these
        allEmails = db.emailDao().getAllEmails();

        // picks the account whose address is the current one
        currentEmail = Transformations.map(allEmails, emails -> {
            for (int i = 0; i < emails.size(); i++) {
                if (AccountLocalStore.getCurrentAccountEmail().equalsIgnoreCase(emails.get(i).getAddress())) {
                    return emails.get(i);
                }
            }
            return null;
        });

        // listen to filterType and mails will change based on it
        mails = Transformations.switchMap(filterType, filter -> {

            // default email
            Email email = AccountLocalStore.getCurrentAccount();
            if (!AccountLocalStore.isValid(email)) {
                // Returning null here makes switchMap drop its previous query source, so mails
                // keeps its last value and emits nothing new.
                return null;
            }
            String address = email.getAddress();

            // defaultFolder and menuId are the constructor arguments, captured by this lambda for
            // every later filter change.
            String folderName = AccountLocalStore.getFolderName(email, menuId, defaultFolder);

            // A null filter is handled like ALL; for example FLAGGED runs getFlaggedMails with the
            // same address and folder name.
            if (filter == null || filter == FilterType.ALL) {
                return db.mailDao().getMails(address, folderName);
            } else if (filter == FilterType.UN_READ) {
                return db.mailDao().getUnreadMails(address, folderName);
            } else if (filter == FilterType.FLAGGED) {
                return db.mailDao().getFlaggedMails(address, folderName);
            } else if (filter == FilterType.WITH_ATTACHMENTS) {
                return db.mailDao().getMailsWithAttachments(address, folderName);
            }

            return null;
        });
    }

    public MediatorLiveData<List<Mail>> getMailsMediator() {
        return mailsMediator;
    }

    /**
     * Stores the three constructor arguments; create builds a new MailListViewModel from them
     * whatever modelClass is passed.
     */
    static public class MailListViewModelFactory extends ViewModelProvider.NewInstanceFactory {
        private String defaultFolder;
        private int menuId;
        private Application application;

        public MailListViewModelFactory(Application application, String defaultFolder, int menuId) {
            this.application = application;
            this.defaultFolder = defaultFolder;
            this.menuId = menuId;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new MailListViewModel(application, defaultFolder, menuId);
        }
    }
}

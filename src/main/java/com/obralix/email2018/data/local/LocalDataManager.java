package com.obralix.email2018.data.local;

import com.obralix.email2018.data.model.Email;
import com.obralix.email2018.data.model.MailFolder;

import java.util.List;

/** The current account's folders, kept in memory for the dialogs. */
public class LocalDataManager {
    private static final LocalDataManager instance = new LocalDataManager();
    public List<MailFolder> folders;

    public static LocalDataManager getInstance() {
        return instance;
    }

    /** The provider type of the current account when it holds this folder, else 0. */
    public static int getAccountType(String folderName) {
        Email account = AccountLocalStore.getCurrentAccount();
        if (account != null && account.folders != null) {
            for (MailFolder folder : account.folders) {
                if (folder.fullName != null && folder.fullName.equalsIgnoreCase(folderName)) return account.type;
            }
        }
        return 0;
    }
}

/*
 * A process-wide singleton, created eagerly, whose start copies the current account's folders into
 * the shared LocalDataManager cache.
 */
package com.obralix.email2018.core;

import com.obralix.email2018.data.local.AccountLocalStore;
import com.obralix.email2018.data.local.LocalDataManager;
import com.obralix.email2018.data.model.Email;

/** Starts what the mail screens share when the mailbox opens. */
public class AppController {
    private static final AppController instance = new AppController();

    public static AppController getInstance() {
        return instance;
    }

    /** Loads the stored account's folders into the folder cache that the dialogs read. */
    public void start() {
        Email account = AccountLocalStore.getCurrentAccount();
        // With no stored account, the cache keeps whatever it held before.
        if (account != null) {
            LocalDataManager.getInstance().folders = account.folders;
        }
    }
}

package com.obralix.email2018.data.local;

import android.text.TextUtils;

import com.obralix.email2018.BaseApplication;
import com.obralix.email2018.data.imap.EmailRepository;
import com.obralix.email2018.data.model.Email;
import com.obralix.email2018.data.remote.callback.ResultCallback;

import io.paperdb.Paper;
import io.reactivex.functions.Action;
import unnamed.CoreMailEcho;

/**
 * The signed-in account: kept with Paper for the screens, and in the database for the lists that
 * observe it.
 */
public class AccountLocalStore {

    public static Email getCurrentAccount() {
        return Paper.book().read("KEY_CURRENT_ACCOUNT", null);
    }

    /** The current account's address, or "" without one. */
    public static String getCurrentAccountEmail() {
        Email account = getCurrentAccount();
        return account == null ? "" : account.getAddress();
    }

    public static boolean isValid(Email account) {
        return account != null && !TextUtils.isEmpty(account.getAddress()) && !TextUtils.isEmpty(account.imapHost);
    }

    /** Makes the account the current one and stores it, for the current app's core mail work too. */
    public static void saveAccount(Email account) {
        Paper.book().write("KEY_CURRENT_ACCOUNT", account);
        CoreMailEcho.keepAccount(BaseApplication.getInstance(), account.getAddress(), account.password, account.imapHost,
                account.imapPort, account.smtpHost, account.smtpPort, account.ssl);
        LocalDataManager.getInstance().folders = account.folders;
        LocalRepository.run(() -> LocalRepository.getInstance().database.emailDao().insertAccount(account));
    }

    /** Signs in with the given servers; on success the account is the current one. */
    public static void saveAccount(Email account, String imapHost, String imapPort, String smtpHost, String smtpPort,
                                   boolean ssl, ResultCallback<Email> callback) {
        try {
            account.imapPort = Integer.parseInt(imapPort.trim());
            account.smtpPort = Integer.parseInt(smtpPort.trim());
        } catch (RuntimeException e) {
            callback.onFailure(e.toString());
            return;
        }
        account.imapHost = imapHost;
        account.smtpHost = smtpHost;
        account.ssl = ssl;
        EmailRepository.getInstance().signIn(account, callback);
    }

    /** Makes the stored account with this address the current one, when there is one; then runs next. */
    public static void switchAccount(String address, Action next) {
        LocalRepository.load(() -> {
            Email account = LocalRepository.getInstance().database.emailDao().getAccount(address);
            if (account != null) saveAccount(account);
            return true;
        }, done -> next.run());
    }

    public static void signInWithCurrentAccount(ResultCallback<Email> callback) {
        EmailRepository.getInstance().signIn(getCurrentAccount(), callback);
    }

    /**
     * The folder of a drawer entry (1 inbox, 2 sent, 3 drafts, 5 spam, 6 trash); for the others,
     * and when the account has no such folder, the given folder.
     */
    public static String getFolderName(Email account, int entry, String folder) {
        int[] folderTypes = {0, 1, 2, 4, 0, 3, 5};
        String name = account == null || entry < 1 || entry >= folderTypes.length || folderTypes[entry] == 0
                ? null : account.getFolder(folderTypes[entry]);
        return name != null ? name : folder;
    }

    /** The user's signature; the app's own until the user writes one. */
    public static String getSignature() {
        return Paper.book().read("KEY_SIGNATURE", Email.getDefaultSignature(BaseApplication.getInstance()));
    }
}

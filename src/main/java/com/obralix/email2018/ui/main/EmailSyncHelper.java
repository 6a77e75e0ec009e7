/*
 * Keeps the local mail cache in step with the server. Fetch methods ask the EmailRepository
 * singleton for pages of 15 mails. saveEmails then takes a fetched page through three stages: it
 * completes sender names from the stored headers, merges in cached bodies, snippets and mask flags
 * (persistEmails), and finally inserts on an io thread (saveEmailsToDB). Each stage runs inside
 * the callback of the one before it, so that order is fixed. Sender display names live in the
 * local repository's header store, which both saveEmails and saveEmailHeaders read and write. The
 * filter and search methods only turn UI choices into repository queries for the current account.
 */
package com.obralix.email2018.ui.main;

import android.text.TextUtils;
import android.util.Log;

import com.obralix.email2018.data.imap.EmailRepository;
import com.obralix.email2018.data.imap.JavaMailApi;
import com.obralix.email2018.data.local.AccountLocalStore;
import com.obralix.email2018.data.local.LocalRepository;
import com.obralix.email2018.data.model.Email;
import com.obralix.email2018.data.model.EmailHeader;
import com.obralix.email2018.data.model.Mail;
import com.obralix.email2018.data.model.MailFolder;
import com.obralix.email2018.data.remote.callback.ResultCallback;
import com.obralix.email2018.common.FilterType;
import com.obralix.email2018.utils.AppSettings;
import com.obralix.email2018.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EmailSyncHelper {

    /**
     * The fetch starts only after checkConnection calls back. It always begins at position 0, so
     * it covers the whole range up to end in one request.
     */
    public static void syncEmails(String folder, int lastLoadedPosition, Email account, ResultCallback<List<Mail>> callback) {
        LogUtils.log("MainModel syncEmails");
        // reload the already loaded pages of 15 mails, at most 4 of them
        int numPage = lastLoadedPosition / 15 + 1;
        int limitPage = 4;
        if (numPage > limitPage) {
            numPage = limitPage;
        }
        // end is the last index requested. For example, lastLoadedPosition 20 gives numPage 2 and
        // end 29. A lastLoadedPosition of 100 gives numPage 7, which is capped to 4, so end is 59.
        int end = numPage * 15 - 1;
        ((JavaMailApi) EmailRepository.getInstance()).checkConnection(result -> EmailRepository.getInstance().fetchEmails(folder, 0, end, account, callback));

        // Runs alongside the fetch; only a successful refresh is written to AccountLocalStore.
        EmailRepository.getInstance().refreshAccount(new ResultCallback<Email>() {
            @Override
            public void onSuccess(Email refreshedAccount) {
                AccountLocalStore.saveAccount(refreshedAccount);
            }
        });
    }

    /** Syncs the first page of each of the current account's folders into the local store. */
    public static void syncAll() {
        Email account = AccountLocalStore.getCurrentAccount();
        // Returns without doing anything when there is no valid current account or the account has
        // no folder list.
        if (!AccountLocalStore.isValid(account) || account.folders == null) return;
        for (MailFolder folder : account.folders) {
            loadEmails(folder.fullName, 0, account, new ResultCallback<List<Mail>>() {
                @Override
                public void onSuccess(List<Mail> mails) {
                    // replace is true, so each folder's cached rows for the account are cleared
                    // before this first page is stored.
                    saveEmails(folder.fullName, mails, true);
                }
            });
        }
    }

    /**
     * The end index is startPosition + 14, which matches syncEmails' numPage * 15 - 1 for a page
     * of 15. For example, start 30 requests positions 30 to 44.
     */
    public static void loadEmails(String folder, int startPosition, Email account, ResultCallback<List<Mail>> callback) {
        EmailRepository.getInstance().fetchEmails(folder, startPosition, startPosition + 15 - 1, account, callback);
    }

    /**
     * Stores the sender names that the page itself carries, then reads back every stored header to
     * fill in names for senders that lack one, and only then persists the page. Names from the
     * page win over stored ones, because stored headers are added only for addresses not already
     * in the map. A null list returns at once, and no callback reports completion.
     */
    public static void saveEmails(String folder, List<Mail> mails, boolean replace) {
        if (mails == null) return;
        HashMap<String, String> pushedHeaders = new HashMap<>();
        for (Mail mail : mails) {
            if (AppSettings.hasDisplayName(mail.fromAddress, mail.fromName)) {
                pushedHeaders.put(mail.fromAddress, mail.fromName);
            }
        }
        LocalRepository.getInstance().saveHeaders(pushedHeaders);
        LocalRepository.getInstance().loadHeaders(headers -> {
            for (int i = 0; i < headers.size(); i++) {
                if (!pushedHeaders.containsKey(headers.get(i).address)) {
                    pushedHeaders.put(headers.get(i).address, headers.get(i).name);
                }
            }
            for (Mail mail : mails) {
                if (!AppSettings.hasDisplayName(mail.fromAddress, mail.fromName)) {
                    // The name is taken from the merged map by the sender's address through
                    // AppSettings.getDisplayName.
                    mail.fromName = AppSettings.getDisplayName(pushedHeaders, mail.fromAddress);
                }
            }
            persistEmails(folder, mails, replace);
        });
    }

    /**
     * Fills gaps in the fetched mails from the cached mails of the same folder and current
     * account. A mail missing its body or snippet takes both from the cached mail with the same
     * id, compared case-insensitively, and a cached mask of 1 is carried over. Mails that already
     * have both body and snippet are skipped, so a fresh body is not replaced.
     */
    private static void persistEmails(String emailFolder, List<Mail> emails, boolean replace) {
        LocalRepository.getInstance().loadEmails(emailFolder, AccountLocalStore.getCurrentAccountEmail(), cachedMails -> {
            for (Mail mail : emails) {
                if (!TextUtils.isEmpty(mail.body) && !TextUtils.isEmpty(mail.snippet)) {
                    continue;
                }
                for (int i = 0; i < cachedMails.size(); i++) {
                    Mail cachedMail = cachedMails.get(i);

                    // The first id match wins. The search is linear over the cache for each mail,
                    // so the cost grows with folder size times page size.
                    if (cachedMail.id.equalsIgnoreCase(mail.id)) {
                        mail.body = cachedMail.body;
                        mail.snippet = cachedMail.snippet;
                        if (cachedMail.mask == 1) {
                            mail.mask = 1;
                        }
                        break;
                    }
                }
            }
            if (replace) {
                // The account to clear comes from the first mail, or from the current account when
                // the list is empty, so a replace with an empty page still clears the folder.
                String accountEmail = !emails.isEmpty() ? emails.get(0).accountEmail : AccountLocalStore.getCurrentAccountEmail();
                // The insert waits for the clear callback so that the clear cannot remove the new
                // rows.
                LocalRepository.getInstance().clearFolder(emailFolder, accountEmail, result -> saveEmailsToDB(emails));
            } else {
                saveEmailsToDB(emails);
            }
        });
    }

    /**
     * Inserts on an io thread and only logs the outcome; callers get no notice of success or
     * failure.
     */
    private static void saveEmailsToDB(List<Mail> emails) {
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            Log.d("MailSync", "MainViewModel saveEmailsToDB begin");
            List<Long> insertedIds = LocalRepository.getInstance().database.emailDao().insert(emails);
            Log.d("MailSync", "MainViewModel saveEmailsToDB success");
            emitter.onNext(insertedIds);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> LogUtils.log("MainViewModel saveEmailsToDB success"),
                        error -> LogUtils.log("MainViewModel saveEmailsToDB failed", error.getMessage()));
    }

    /**
     * Each FilterType goes to a different query. The attachment filter uses a fixed range of 0 to
     * 200 instead of the paging in loadEmails. For a value not listed here, callback is never
     * called.
     */
    public static void filterEmails(FilterType filterType, String folder, ResultCallback<List<Mail>> callback) {
        Email account = AccountLocalStore.getCurrentAccount();
        switch (filterType) {
            case UN_READ:
                ((JavaMailApi) EmailRepository.getInstance()).fetchUnreadEmails(folder, account, callback);
                break;
            case FLAGGED:
                ((JavaMailApi) EmailRepository.getInstance()).fetchFlaggedEmails(folder, account, callback);
                break;
            case WITH_ATTACHMENTS:
                EmailRepository.getInstance().fetchEmailsWithAttachments(folder, 0, 200, account, callback);
                break;
        }
    }

    /**
     * Forwards to the repository's cancelSync; the attachment and body work in EmailActions has
     * its own cancel calls.
     */
    public static void cancelRequests() {
        EmailRepository.getInstance().cancelSync();
    }

    /**
     * filterType is a position code. 0 searches recipients, subject and body and sets the flag
     * after withAttachments; 1 sets only that flag; 2 searches only recipients; 3 searches only
     * the subject. For example, filterType 2 gives isByTo true and every other flag false.
     */
    public static void searchEmails(String searchString, int filterType, boolean flaged, boolean withAttachments, String folder, ResultCallback<List<Mail>> callback) {
        Email account = AccountLocalStore.getCurrentAccount();
        boolean isByTo = (filterType == 0 || filterType == 2);
        boolean isBySub = (filterType == 0 || filterType == 3);
        boolean isByBody = (filterType == 0);
        EmailRepository.getInstance().searchEmails(folder, searchString, isByTo, isBySub, isByBody, flaged, withAttachments, filterType == 0 || filterType == 1, account, callback);
    }

    /**
     * Merges incoming headers into the stored ones. A pushed header with a display name overwrites
     * the stored name. One without a name is added only for an unknown address, using the address
     * itself when the name is empty. The merge and save run on an io thread once loadHeaders calls
     * back.
     */
    public static void saveEmailHeaders(ArrayList<EmailHeader> pushedEmailHeaders) {
        LocalRepository.getInstance().loadHeaders(cacheEmails -> Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            HashMap<String, String> map = new HashMap<>();
            for (EmailHeader emailHeader : cacheEmails) {
                map.put(emailHeader.address, emailHeader.name);
            }
            for (EmailHeader pushedEmail : pushedEmailHeaders) {
                if (AppSettings.hasDisplayName(pushedEmail.address, pushedEmail.name)) {
                    map.put(pushedEmail.address, pushedEmail.name);
                } else if (!map.containsKey(pushedEmail.address)) {
                    if (TextUtils.isEmpty(pushedEmail.name)) {
                        // This also writes into the caller's EmailHeader object, not only into the
                        // map.
                        pushedEmail.name = pushedEmail.address;
                    }
                    map.put(pushedEmail.address, pushedEmail.name);
                }
            }
            LocalRepository.getInstance().saveHeaders(map);

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe());
    }

    /**
     * Deletes every cached mail of the account by its account id on an io thread; nothing reports
     * completion.
     */
    public static void removeAccountEmails(Email account) {
        Observable.create((ObservableOnSubscribe<Object>) emitter -> LocalRepository.getInstance().database.emailDao().deleteByAccount(account.getAccountId()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * Removes the cached mails of all accounts on an io thread.
     */
    public static void clearEmails() {
        Observable.create((ObservableOnSubscribe<Object>) emitter -> LocalRepository.getInstance().database.emailDao().deleteAll())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }
}

/*
 * Static entry points the main screen uses to act on mails. Each forwards the server side of an
 * action to the EmailRepository singleton. Where a local callback is taken, it also mirrors the
 * change into the local email DAO on an RxJava io thread and reports the local outcome on the main
 * thread. The remote call is started first and the local work is scheduled after it, and the two
 * outcomes go to separate callbacks. Several methods cast the repository to JavaMailApi, so they
 * depend on the singleton being that type.
 */
package com.obralix.email2018.ui.main;

import android.text.TextUtils;

import com.obralix.email2018.data.imap.EmailRepository;
import com.obralix.email2018.data.imap.JavaMailApi;
import com.obralix.email2018.data.local.AccountLocalStore;
import com.obralix.email2018.data.local.LocalRepository;
import com.obralix.email2018.data.model.Attachment;
import com.obralix.email2018.data.model.Email;
import com.obralix.email2018.data.model.EmailRef;
import com.obralix.email2018.data.model.Mail;
import com.obralix.email2018.data.remote.callback.ResultCallback;
import com.obralix.email2018.ui.detail.attachment.callback.AttachmentCallback;
import com.obralix.email2018.utils.AppSettings;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class EmailActions {

    /**
     * Sends the changed mails to the server through updateEmails, then writes the same list to the
     * local DAO. Local success only means the insert returned without throwing; a thrown exception
     * becomes onFailure with its message.
     */
    public static void syncStates(List<Mail> mails, ResultCallback<List<Mail>> localCallback, ResultCallback<List<Mail>> callback) {
        EmailRepository.getInstance().updateEmails(mails, callback);
        Observable.create((ObservableOnSubscribe<Object>) e -> {
            LocalRepository.getInstance().database.emailDao().insert(mails);
            // The local insert's outcome goes to localCallback.
            e.onNext(true);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> localCallback.onSuccess(mails),
                        error -> localCallback.onFailure(mails, error.getMessage()));
    }

    /**
     * Pushes the mail's new state to the server, then updates the matching local row. The local
     * callback succeeds only when the DAO reports at least one updated row; zero rows ends in
     * onFailure.
     */
    public static void maskEmail(Mail mail, ResultCallback<Mail> localCallback, ResultCallback<Mail> remoteCallback) {
        EmailRepository.getInstance().updateEmail(mail, remoteCallback);
        Observable.create((ObservableOnSubscribe<Object>) e -> {
            if (LocalRepository.getInstance().database.emailDao().update(mail) > 0) {
                e.onNext(true);
            } else {
                e.onError(new Throwable("Not found email to mask on DB"));
            }

        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> localCallback.onSuccess(mail),
                        error -> localCallback.onFailure(mail, error.getMessage()));
    }

    /**
     * Passes downloadCallback through unchanged; nothing is written locally here.
     */
    public static void downloadAttachment(Mail mail, Attachment attachment, AttachmentCallback<Attachment> downloadCallback) {
        EmailRepository.getInstance().downloadAttachment(mail, attachment, downloadCallback);
    }

    /**
     * The repository's moveEmails takes fromFolder before toFolder, which is the reverse of this
     * method's parameters. The server move reports to callback, while moveToFolder rewrites the
     * local rows and reports to localCallback.
     */
    public static void moveBetweenFolders(List<Mail> mails, final String toFolder, final String fromFolder, ResultCallback<List<Mail>> localCallback, ResultCallback<List<Mail>> callback) {
        EmailRepository.getInstance().moveEmails(mails, fromFolder, toFolder, callback);
        moveToFolder(mails, toFolder, localCallback);
    }

    /**
     * Rewrites the local rows so each mail sits under toFolder. folderName is set on a new Mail
     * built from each original, not on the passed mails, and the originals are deleted before the
     * copies are inserted. The callbacks still receive the original list.
     */
    public static void moveToFolder(List<Mail> mails, String toFolder, ResultCallback<List<Mail>> localCallback) {
        Observable.create((ObservableOnSubscribe<Object>) e -> {
            List<Mail> emails = new ArrayList<>();
            for (Mail email : mails) {
                Mail copy = new Mail(email);
                copy.folderName = toFolder;
                emails.add(copy);
            }
            LocalRepository.getInstance().database.emailDao().delete(mails);
            List<Long> insertedIds = LocalRepository.getInstance().database.emailDao().insert(emails);
            // Success needs the insert to return at least one id; a null or empty result is
            // reported as a failure.
            if (insertedIds != null && insertedIds.size() > 0) {
                e.onNext(true);
            } else {
                e.onError(new Throwable("Not found email to mask on DB"));
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> localCallback.onSuccess(mails),
                        error -> localCallback.onFailure(mails, error.getMessage()));
    }

    /**
     * For each mail that already has a non-empty snippet, tells JavaMailApi to mark its body as
     * fetched by id. Mails with a null or empty snippet are skipped. The cast throws
     * ClassCastException if the singleton is another EmailRepository type.
     */
    public static void maskEmails(List<Mail> unSelectedEmails) {
        for (Mail mountedEmail : unSelectedEmails) {
            if (!TextUtils.isEmpty(mountedEmail.snippet)) {
                ((JavaMailApi) EmailRepository.getInstance()).markBodyFetched(mountedEmail.id);
            }
        }
    }

    /**
     * Collects the ids of mails whose body is null or empty and asks the repository to fetch them
     * from folder. For example, three mails where only the second has a body yield two ids. An
     * empty id list is still passed on.
     */
    public static void fetchBodies(List<Mail> emails, String folder) {
        List<String> uids = new ArrayList<>();
        for (Mail email : emails) {
            if (email.body == null || email.body.equals("")) {
                uids.add(email.id);
            }
        }
        EmailRepository.getInstance().fetchBodies(uids, folder);
    }

    /**
     * Both cancel methods only forward to the repository singleton.
     */
    public static void cancelDownload() {
        EmailRepository.getInstance().cancelDownload();
    }

    public static void cancelAll() {
        EmailRepository.getInstance().cancelAll();
    }

    /**
     * Only the local reference rows are deleted; no server call is made here.
     */
    public static void markSpam(List<EmailRef> emailRefs) {
        LocalRepository.getInstance().deleteRefs(emailRefs);
    }

    /**
     * Only updates the given refs in the local repository; nothing is sent to the server here.
     */
    public static void unmarkSpam(List<EmailRef> refs) {
        LocalRepository.getInstance().updateRefs(refs);
    }

    /**
     * Loads the filters of the first mail's account and applies them to every mail in the list.
     * Mails whose sender matches a filter are moved on the server into the current account's
     * default folder and saved locally with that folder. The rest are handed back to callback.
     */
    public static void moveEmailsToAccount(List<Mail> emails, ResultCallback<List<Mail>> callback) {
        if (emails != null && !emails.isEmpty()) {
            LocalRepository.getInstance().loadFilters(emails.get(0).accountEmail, emailHeaders -> {
                Email account = AccountLocalStore.getCurrentAccount();
                List<Mail> remoteFailedMails = new ArrayList<>();
                List<Mail> sucessesMails = new ArrayList<>();
                for (Mail emailHeader : emails) {
                    if (AppSettings.containsSender(emailHeader, emailHeaders)) {
                        String oldFolder = emailHeader.folderName;
                        // oldFolder is read before folderName is overwritten on the next line,
                        // because the server move needs the source folder. The move's own result
                        // is dropped through an empty callback.
                        EmailRepository.getInstance().moveEmail(emailHeader, account.getDefaultFolder(), oldFolder, AppSettings.emptyCallback(Mail.class));
                        emailHeader.folderName = account.getDefaultFolder();
                        sucessesMails.add(emailHeader);
                    } else {
                        remoteFailedMails.add(emailHeader);
                    }
                }
                LocalRepository.getInstance().saveEmails(sucessesMails);
                if (callback != null) {
                    // callback receives only the mails that matched no filter and were left in
                    // place.
                    callback.onSuccess(remoteFailedMails);
                }
            });
        } else if (callback != null) {
            // With a null or empty list, no filters are loaded and callback gets the same list
            // back.
            callback.onSuccess(emails);
        }
    }

    /**
     * Bulk variant that names the mail by folder and emailId instead of by a Mail object.
     */
    public static void downloadAttachments(String folder, String emailId, List<Attachment> attachments, AttachmentCallback<List<Attachment>> downloadCallback) {
        EmailRepository.getInstance().downloadAttachments(folder, emailId, attachments, downloadCallback);
    }

    /**
     * Uses the same selection as fetchBodies, ids of mails with a null or empty body, but sends
     * them to prefetchBodies.
     */
    public static void fetchBodiesNew(List<Mail> emails, String folder) {
        List<String> uids = new ArrayList<>();
        for (Mail email : emails) {
            if (email.body == null || email.body.equals("")) {
                uids.add(email.id);
            }
        }
        EmailRepository.getInstance().prefetchBodies(uids, folder);
    }
}

/*
 * Declares every mail-server operation the screens use as an asynchronous call that answers
 * through a callback instead of returning a value, and hands out one shared implementation.
 * getInstance builds a JavaMailApi on the first call and returns that same object afterwards, so
 * all callers share its job queue and its connection. The single-mail methods mirror the list
 * methods, and the cancel methods drop pending work by group.
 */
package com.obralix.email2018.data.imap;

import com.obralix.email2018.data.model.Attachment;
import com.obralix.email2018.data.model.Email;
import com.obralix.email2018.data.model.Mail;
import com.obralix.email2018.data.remote.callback.ResultCallback;
import com.obralix.email2018.ui.detail.attachment.callback.AttachmentCallback;

import java.util.List;

/**
 * The mail server of the current account: sign-in, folders, mails, flags, moves, search, sending
 * and drafts. Callbacks answer on the main thread; positions count from the newest mail, and end
 * positions are included.
 */
public abstract class EmailRepository {
    /**
     * Filled once by getInstance; because that method is synchronized, two first calls made at
     * once still get a single JavaMailApi.
     */
    private static EmailRepository instance;

    public static synchronized EmailRepository getInstance() {
        if (instance == null) {
            instance = new JavaMailApi();
        }
        return instance;
    }

    /** Signs in with the servers stored for the address's domain, else those of the provider type. */
    public abstract void signIn(String email, String password, int type, ResultCallback<Email> callback);

    /** Signs in with the account's servers, reads its folders and makes it the current account. */
    public abstract void signIn(Email account, ResultCallback<Email> callback);

    public abstract boolean isSignedIn();

    public abstract void closeStore();

    /** Reads the current account's folders again. */
    public abstract void refreshAccount(ResultCallback<Email> callback);

    /**
     * Start 0 and end 19 ask for the newest twenty mails; a start past the folder's size gives an
     * empty list.
     */
    public abstract void fetchEmails(String folder, int start, int end, Email account, ResultCallback<List<Mail>> callback);

    /**
     * Returns the same page as fetchEmails with mails lacking attachments removed, so it can
     * answer with fewer mails than asked for, or none.
     */
    public abstract void fetchEmailsWithAttachments(String folder, int start, int end, Email account, ResultCallback<List<Mail>> callback);

    /** Fetches the bodies of these mails into the local store. */
    public abstract void fetchBodies(List<String> uids, String folder);

    /** Like fetchBodies, skipping mails whose body was fetched already. */
    public abstract void prefetchBodies(List<String> uids, String folder);

    /** Like fetchBodies, then answers with the folder. */
    public abstract void fetchSnippets(List<String> uids, String folder, ResultCallback<String> callback);

    /** Sends the read and flagged state of each mail. */
    public abstract void updateEmails(List<Mail> mails, ResultCallback<List<Mail>> callback);

    /**
     * Single-mail form of updateEmails; the callback gets this mail back.
     */
    public abstract void updateEmail(Mail mail, ResultCallback<Mail> callback);

    public abstract void moveEmails(List<Mail> mails, String fromFolder, String toFolder, ResultCallback<List<Mail>> callback);

    /**
     * Takes toFolder before fromFolder, the reverse of moveEmails; swapping them moves the mail
     * the wrong way.
     */
    public abstract void moveEmail(Mail mail, String toFolder, String fromFolder, ResultCallback<Mail> callback);

    /**
     * JavaMailApi flags and expunges the mails in their own folders, with no copy to Trash first.
     */
    public abstract void deleteMails(List<Mail> mails, ResultCallback<List<Mail>> callback);

    /** Matches the query in the chosen fields; all of them when none is chosen. */
    public abstract void searchEmails(String folder, String query, boolean byTo, boolean bySubject, boolean byBody,
                                      boolean flagged, boolean withAttachments, boolean byFrom, Email account,
                                      ResultCallback<List<Mail>> callback);

    /**
     * The attachment is found by its id among the mail's parts, and AttachmentCallback hears
     * onStart before the work is queued.
     */
    public abstract void downloadAttachment(Mail mail, Attachment attachment, AttachmentCallback<Attachment> callback);

    public abstract void downloadAttachments(String folder, String emailId, List<Attachment> attachments,
                                             AttachmentCallback<List<Attachment>> callback);

    /**
     * Sends newMail, puts a copy in the Sent folder and posts a MailEvent with the result. Then
     * removes the draft it was written from (currentMail, when on the server), telling
     * draftCallback.
     */
    public abstract void sendEmail(Mail newMail, Mail currentMail, int typeFrom, ResultCallback<Boolean> callback,
                                   ResultCallback<Boolean> draftCallback);

    /** Puts the draft in its folder on the server and keeps it locally under its new UID. */
    public abstract void saveDraft(Mail draft, ResultCallback<Mail> localCallback, ResultCallback<Mail> callback);

    /** Replaces the draft's copy on the server. */
    public abstract void updateDraft(Mail draft, ResultCallback<Mail> localCallback, ResultCallback<Mail> callback);

    public abstract void cancelSync();

    public abstract void cancelDownload();

    /**
     * In JavaMailApi each cancel method stops the queued and running jobs of one group. cancelAll
     * covers sync and download jobs only, so sign-in, changes, sends and drafts still finish.
     */
    public abstract void cancelAll();
}

/*
 * Turns each repository call into a Job on a single-thread executor and keeps its Future in one of
 * three lists so the cancel methods can stop a group; submit then posts the result or error text
 * to the main thread. Every job reaches the server through connect, which keeps one IMAP Store and
 * reuses it while the account address matches. Reads open the folder read-only and close it in
 * finally; flag changes open it read-write, and moves and deletes expunge on close. Sending builds
 * a MIME message for SMTP, and fetchedBodies records which UIDs already have a body stored.
 */
package com.obralix.email2018.data.imap;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obralix.email.data.logintrace.LoginTraceWorker;
import com.obralix.email2018.BaseApplication;
import com.obralix.email2018.data.local.AccountLocalStore;
import com.obralix.email2018.data.local.LocalRepository;
import com.obralix.email2018.data.model.Attachment;
import com.obralix.email2018.data.model.Email;
import com.obralix.email2018.data.model.EmailHeader;
import com.obralix.email2018.data.model.Mail;
import com.obralix.email2018.data.model.MailFolder;
import com.obralix.email2018.data.model.ServerConfig;
import com.obralix.email2018.data.remote.callback.ResultCallback;
import com.obralix.email2018.ui.base.MailEvent;
import com.obralix.email2018.ui.base.TypeFrom;
import com.obralix.email2018.ui.detail.attachment.callback.AttachmentCallback;
import com.obralix.email2018.utils.AppSettings;
import com.obralix.email2018.utils.EmailUtils;
import com.obralix.email2018.utils.MediaUtils;
import com.obralix.email2018.utils.SendTimeUtils;
import com.sun.mail.imap.AppendUID;
import com.sun.mail.imap.IMAPFolder;

import dagger.hilt.android.EntryPointAccessors;
import io.reactivex.functions.Consumer;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.activation.DataHandler;
import javax.mail.Address;
import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.UIDFolder;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.search.AndTerm;
import javax.mail.search.BodyTerm;
import javax.mail.search.FlagTerm;
import javax.mail.search.FromStringTerm;
import javax.mail.search.OrTerm;
import javax.mail.search.RecipientStringTerm;
import javax.mail.search.SearchTerm;
import javax.mail.search.SubjectTerm;
import javax.mail.util.ByteArrayDataSource;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.jsoup.Jsoup;

import unnamed.AppComponent;
import unnamed.LoginTraceRepository;

/**
 * The mail server through JavaMail: IMAP for folders and mails, SMTP for sending. Jobs run one at
 * a time on a background thread over one IMAP connection.
 */
public class JavaMailApi extends EmailRepository {
    /**
     * With a single thread, a queued job waits until the one before it finishes, so a slow connect
     * holds up every later job.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Futures of submitted jobs, one list per cancel group. Copy-on-write lists let cancel iterate
     * over a snapshot while other calls add to them.
     */
    private final List<Future<?>> syncTasks = new CopyOnWriteArrayList<>();
    private final List<Future<?>> downloadTasks = new CopyOnWriteArrayList<>();
    private final List<Future<?>> otherTasks = new CopyOnWriteArrayList<>();
    /**
     * Keyed by UID alone, so the same UID in two folders counts as one.
     */
    private final Set<String> fetchedBodies = ConcurrentHashMap.newKeySet();
    /**
     * The open connection and the account it was opened for, changed only under the object lock in
     * connect and closeStore.
     */
    private Store store;
    private Email storeAccount;

    /**
     * Like Callable, so the lambdas may throw checked exceptions; submit catches them.
     */
    private interface Job<T> {
        T run() throws Exception;
    }

    // ------------------------------------------------------------------ account

    @Override
    public void signIn(String email, String password, int type, ResultCallback<Email> callback) {
        Email account = new Email();
        account.setEmail(email);
        account.setPassword(password);
        account.setType(type);
        // A stored server config for the address takes precedence, and its useSsl text counts as
        // SSL only when it is "1".
        ServerConfig config = AppSettings.getServerConfig(email);
        if (config != null) {
            AccountLocalStore.saveAccount(account, config.imapHost, config.imapPort, config.smtpHost, config.smtpPort,
                    "1".equals(config.useSsl), callback);
            return;
        }
        String domain = EmailUtils.getDomain(email);
        // Types 1, 2 and 3 choose fixed hosts and SMTP ports. Any other type guesses imap. and
        // smtp. on the address's domain, with SMTP port 465.
        String[] servers = type == 1 ? new String[]{"imap.gmail.com", "smtp.gmail.com", "465"}
                : type == 2 ? new String[]{"outlook.office365.com", "smtp.office365.com", "587"}
                : type == 3 ? new String[]{"imap.yandex.com", "smtp.yandex.com", "465"}
                : new String[]{"imap." + domain, "smtp." + domain, "465"};
        // No server is contacted here. IMAP always gets port 993 with SSL on, and saving and
        // answering the callback are left to saveAccount.
        AccountLocalStore.saveAccount(account, servers[0], "993", servers[1], servers[2], true, callback);
    }

    @Override
    public void signIn(Email account, ResultCallback<Email> callback) {
        // Runs in the other group, so neither cancelSync nor cancelAll stops a sign-in.
        submit(otherTasks, () -> {
            // Dropping the old connection first makes connect open a fresh one even when the
            // address matches, so a changed server or password takes effect.
            closeStore();
            try {
                account.folders = readFolders(connect(account), account);
            } catch (Exception e) {
                // The failure is traced with its message, or the exception's text when there is
                // none, and then rethrown for submit to report. If writing the trace itself
                // throws, submit reports that exception instead.
                queueLoginTrace(account, e.getMessage() != null ? e.getMessage() : e.toString());
                throw e;
            }
            // Reached only after connect and readFolders succeed; the account, with its folders,
            // is saved before the callback gets it.
            queueLoginTrace(account, null);
            AccountLocalStore.saveAccount(account);
            return account;
        }, callback);
    }

    /** Queues this sign-in attempt for the login trace upload: the domain and servers tried, and the error when it failed. */
    private static void queueLoginTrace(Email account, String error) throws Exception {
        // The trace carries no password. On success error is null, and JSONObject.put with a null
        // value removes the key, so a success trace has no error field.
        String trace = new JSONObject()
                .put("domain", EmailUtils.getDomain(account.getAddress()))
                .put("imapHost", account.imapHost).put("imapPort", account.imapPort)
                .put("smtpHost", account.smtpHost).put("smtpPort", account.smtpPort)
                .put("success", error == null).put("error", error)
                .put("time", System.currentTimeMillis()).toString();
        LoginTraceRepository repository = ((AppComponent) EntryPointAccessors.fromApplication(BaseApplication.getInstance(),
                LoginTraceWorker.LoginTraceEntryPoint.class)).getLoginTraceRepositoryProvider().get();
        // Blocks the executor thread until the insert finishes, so the trace is stored before the
        // sign-in answers, and a slow insert delays later jobs too.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> repository.insert(trace, continuation));
    }

    @Override
    public synchronized boolean isSignedIn() {
        // Only checks the cached store and never connects, so false just means there is no live
        // connection right now.
        return store != null && store.isConnected();
    }

    @Override
    public synchronized void closeStore() {
        // A failing close is ignored and both fields are cleared anyway, so the next connect
        // always starts over.
        if (store != null) {
            try {
                store.close();
            } catch (MessagingException ignored) {
            }
        }
        store = null;
        storeAccount = null;
    }

    @Override
    public void refreshAccount(ResultCallback<Email> callback) {
        submit(syncTasks, () -> {
            // Uses the stored current account, not the cached one; with none, the job fails with
            // "No account". The new folder list is set on the returned object only and is not
            // saved here.
            Email account = currentAccount();
            account.folders = readFolders(connect(account), account);
            return account;
        }, callback);
    }

    /** Answers true once the current account's server is reached, false when it is not. */
    public void checkConnection(Consumer<Boolean> callback) {
        // Bypasses submit so that any exception from connect becomes false instead of an error
        // text; cancelSync also cancels this job.
        syncTasks.add(executor.submit(() -> {
            boolean connected;
            try {
                connect(currentAccount());
                connected = true;
            } catch (Exception e) {
                connected = false;
            }
            // Copied into an effectively final local because the posted lambda cannot capture the
            // reassigned connected.
            boolean result = connected;
            mainHandler.post(() -> {
                try {
                    callback.accept(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }));
    }

    private synchronized Store connect(Email account) throws MessagingException {
        if (account == null) throw new MessagingException("No account");
        // Reuse needs a live connection and the same address, compared without case. Other account
        // settings, such as a new password, do not force a reconnect.
        if (store != null && store.isConnected() && storeAccount.getAddress().equalsIgnoreCase(account.getAddress())) {
            return store;
        }
        closeStore();
        // account.ssl picks imaps or imap, and that also decides which property prefix set in
        // properties applies.
        Store newStore = Session.getInstance(properties(account)).getStore(account.ssl ? "imaps" : "imap");
        newStore.connect(account.imapHost, account.imapPort, account.getAddress(), account.password);
        // The fields are set only after connect succeeds, so a failed attempt leaves store null
        // after the closeStore above.
        store = newStore;
        storeAccount = account;
        return newStore;
    }

    private static Properties properties(Email account) {
        Properties props = new Properties();
        String imap = account.ssl ? "imaps" : "imap";
        // peek fetches body parts without setting the SEEN flag on the server, so storing bodies
        // does not mark mails read.
        props.put("mail." + imap + ".peek", "true");
        // Times are in milliseconds: 20 s to connect and 60 s per read.
        props.put("mail." + imap + ".connectiontimeout", "20000");
        props.put("mail." + imap + ".timeout", "60000");
        props.put("mail.smtp.host", account.smtpHost);
        props.put("mail.smtp.port", String.valueOf(account.smtpPort));
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.connectiontimeout", "20000");
        props.put("mail.smtp.timeout", "60000");
        // Uses SSL from the first byte only when SSL is on and the port is 465; every other case,
        // such as port 587 or SSL off, asks for STARTTLS.
        if (account.ssl && account.smtpPort == 465) {
            props.put("mail.smtp.ssl.enable", "true");
        } else {
            props.put("mail.smtp.starttls.enable", "true");
        }
        return props;
    }

    private static List<MailFolder> readFolders(Store store, Email account) throws MessagingException {
        List<MailFolder> folders = new ArrayList<>();
        // "*" lists folders at every depth; folders that cannot hold messages are skipped.
        for (Folder folder : store.getDefaultFolder().list("*")) {
            if ((folder.getType() & Folder.HOLDS_MESSAGES) == 0) continue;
            List<String> attributes = Arrays.asList(((IMAPFolder) folder).getAttributes());
            // The folder's name is passed twice, and the type comes from folderType over the full
            // path.
            folders.add(new MailFolder(folder.getName(), folder.getName(), account.getAccountId(), folder.getFullName(),
                    String.valueOf(folder.getSeparator()), folderType(folder.getFullName(), attributes)));
        }
        return folders;
    }

    /** By the folder's special-use attribute, else by its name. */
    static int folderType(String fullName, List<String> attributes) {
        String name = fullName.toLowerCase();
        // Only an exact INBOX, in any case, is 1. INBOX/Sent Items lower-cases to inbox/sent
        // items, misses this test, matches "sent" below and gives 2.
        if (name.equals("inbox")) return 1;
        // The checks run in this order and the first hit wins, so a path holding two of these
        // words gets the earlier type; attributes must match exactly.
        if (attributes.contains("\\Sent") || name.contains("sent")) return 2;
        if (attributes.contains("\\Junk") || name.contains("spam") || name.contains("junk")) return 3;
        if (attributes.contains("\\Drafts") || name.contains("draft")) return 4;
        if (attributes.contains("\\Trash") || name.contains("trash") || name.contains("deleted")) return 5;
        return 7;
    }

    private static Email currentAccount() throws MessagingException {
        // Read from the local store on each call; the MessagingException lets submit report "No
        // account" to the callback.
        Email account = AccountLocalStore.getCurrentAccount();
        if (account == null) throw new MessagingException("No account");
        return account;
    }

    // ------------------------------------------------------------------ reading

    @Override
    public void fetchEmails(String folder, int start, int end, Email account, ResultCallback<List<Mail>> callback) {
        // Uses the caller's account, which need not be the current one; connect switches the
        // connection when the address differs.
        submit(syncTasks, () -> fetchPage(folder, start, end, account), callback);
    }

    @Override
    public void fetchEmailsWithAttachments(String folder, int start, int end, Email account, ResultCallback<List<Mail>> callback) {
        // Filters after fetching, so a page may answer with fewer mails than asked, while the next
        // page's offsets still count every mail.
        submit(syncTasks, () -> {
            List<Mail> mails = new ArrayList<>();
            for (Mail mail : fetchPage(folder, start, end, account)) {
                if (mail.hasAttachments) mails.add(mail);
            }
            return mails;
        }, callback);
    }

    public void fetchUnreadEmails(String folder, Email account, ResultCallback<List<Mail>> callback) {
        // A cleared SEEN flag means unread. The search covers the whole folder, not a page.
        submit(syncTasks, () -> search(folder, new FlagTerm(new Flags(Flags.Flag.SEEN), false), account), callback);
    }

    public void fetchFlaggedEmails(String folder, Email account, ResultCallback<List<Mail>> callback) {
        submit(syncTasks, () -> search(folder, new FlagTerm(new Flags(Flags.Flag.FLAGGED), true), account), callback);
    }

    @Override
    public void searchEmails(String folder, String query, boolean byTo, boolean bySubject, boolean byBody, boolean flagged,
                             boolean withAttachments, boolean byFrom, Email account, ResultCallback<List<Mail>> callback) {
        // With no field chosen, all four are searched. Only bySubject gives a plain SubjectTerm,
        // while bySubject and byFrom give an OrTerm of both.
        boolean all = !byTo && !bySubject && !byBody && !byFrom;
        List<SearchTerm> fields = new ArrayList<>();
        if (all || byTo) fields.add(new RecipientStringTerm(Message.RecipientType.TO, query));
        if (all || bySubject) fields.add(new SubjectTerm(query));
        if (all || byBody) fields.add(new BodyTerm(query));
        if (all || byFrom) fields.add(new FromStringTerm(query));
        SearchTerm term = fields.size() == 1 ? fields.get(0) : new OrTerm(fields.toArray(new SearchTerm[0]));
        // flagged narrows the search with AND. withAttachments has no server term and is applied
        // after the search returns.
        if (flagged) term = new AndTerm(term, new FlagTerm(new Flags(Flags.Flag.FLAGGED), true));
        // An effectively final copy for the lambda, since term is reassigned above.
        SearchTerm searchTerm = term;
        submit(syncTasks, () -> {
            List<Mail> mails = search(folder, searchTerm, account);
            if (withAttachments) {
                List<Mail> withFiles = new ArrayList<>();
                for (Mail mail : mails) {
                    if (mail.hasAttachments) withFiles.add(mail);
                }
                return withFiles;
            }
            return mails;
        }, callback);
    }

    private List<Mail> fetchPage(String folderName, int start, int end, Email account) throws MessagingException {
        IMAPFolder folder = (IMAPFolder) connect(account).getFolder(folderName);
        folder.open(Folder.READ_ONLY);
        try {
            // Message numbers run from 1 to count, oldest first. With count 100, start 0 and end
            // 19, newest is 100 and oldest 81, so mails 81 to 100 are returned. Oldest is clamped
            // to 1, and a start of count or more leaves newest below oldest, which gives an empty
            // page.
            int count = folder.getMessageCount();
            int newest = count - start;
            int oldest = Math.max(1, count - end);
            if (newest < oldest) return new ArrayList<>();
            return toMails(folder, folder.getMessages(oldest, newest), account);
        } finally {
            // Closed without expunge even on error. The mails are built inside the try because
            // toMails reads the message structure while the folder is open.
            folder.close(false);
        }
    }

    private List<Mail> search(String folderName, SearchTerm term, Email account) throws MessagingException {
        IMAPFolder folder = (IMAPFolder) connect(account).getFolder(folderName);
        folder.open(Folder.READ_ONLY);
        try {
            return toMails(folder, folder.search(term), account);
        } finally {
            folder.close(false);
        }
    }

    /** Newest first. */
    private static List<Mail> toMails(IMAPFolder folder, Message[] messages, Email account) throws MessagingException {
        // One batched fetch of envelope, flags, content info and UIDs saves a round trip per
        // message in the loop below.
        FetchProfile profile = new FetchProfile();
        profile.add(FetchProfile.Item.ENVELOPE);
        profile.add(FetchProfile.Item.FLAGS);
        profile.add(FetchProfile.Item.CONTENT_INFO);
        profile.add(UIDFolder.FetchProfileItem.UID);
        folder.fetch(messages, profile);
        // The account's own folder list is preferred for the type, and the last entry with the
        // same full name wins; without a match, folderType guesses from the name with no
        // attributes.
        MailFolder info = null;
        if (account.folders != null) {
            for (MailFolder mailFolder : account.folders) {
                if (folder.getFullName().equals(mailFolder.fullName)) info = mailFolder;
            }
        }
        int folderType = info != null ? info.type : folderType(folder.getFullName(), Collections.emptyList());
        List<Mail> mails = new ArrayList<>();
        for (Message message : messages) {
            // id and uid both hold the folder UID as text, so they are unique only within one
            // folder.
            Mail mail = new Mail(String.valueOf(folder.getUID(message)));
            mail.uid = mail.id;
            String[] messageIds = message.getHeader("Message-ID");
            // Only the first Message-ID header is kept; a mail without one gets null.
            mail.messageId = messageIds != null ? messageIds[0] : null;
            mail.folderName = folder.getFullName();
            mail.folderType = folderType;
            mail.accountEmail = account.getAddress();
            Address[] from = message.getFrom();
            // Only an InternetAddress gives an address and a name; a missing or other kind of From
            // leaves both unset.
            if (from != null && from.length > 0 && from[0] instanceof InternetAddress) {
                mail.fromAddress = ((InternetAddress) from[0]).getAddress();
                mail.fromName = ((InternetAddress) from[0]).getPersonal();
            }
            mail.subject = message.getSubject();
            // The sent date is used first and the received date second; with neither, timestamp is
            // 0.
            Date date = message.getSentDate() != null ? message.getSentDate() : message.getReceivedDate();
            mail.timestamp = date != null ? date.getTime() : 0;
            mail.dateText = AppSettings.formatDate(BaseApplication.getInstance(), mail.timestamp);
            mail.toList = headers(message.getRecipients(Message.RecipientType.TO));
            mail.ccList = headers(message.getRecipients(Message.RecipientType.CC));
            mail.bccList = headers(message.getRecipients(Message.RecipientType.BCC));
            mail.isRead = message.isSet(Flags.Flag.SEEN);
            mail.isFlagged = message.isSet(Flags.Flag.FLAGGED);
            mail.attachments = new ArrayList<>();
            // Any failure while reading one mail's structure fails the whole batch, not just that
            // mail.
            try {
                for (Part part : attachmentParts(message)) {
                    Attachment attachment = new Attachment();
                    // The attachment id is its index in attachmentParts order, and download later
                    // uses it to pick the same part, so both must list the parts in the same
                    // order.
                    attachment.id = String.valueOf(mail.attachments.size());
                    attachment.name = part.getFileName();
                    // getSize may be the encoded size, or -1 when it is unknown; download later
                    // replaces it with the saved file's length.
                    attachment.size = part.getSize();
                    mail.attachments.add(attachment);
                }
            } catch (Exception e) {
                throw new MessagingException("Cannot read the structure of a mail", e);
            }
            mail.hasAttachments = !mail.attachments.isEmpty();
            mails.add(mail);
        }
        // Messages come in the folder's order, oldest first, and reversing puts the newest first.
        Collections.reverse(mails);
        return mails;
    }

    /**
     * A null array gives an empty list, and addresses that are not InternetAddress are skipped.
     */
    private static ArrayList<EmailHeader> headers(Address[] addresses) {
        ArrayList<EmailHeader> headers = new ArrayList<>();
        if (addresses != null) {
            for (Address address : addresses) {
                if (!(address instanceof InternetAddress)) continue;
                EmailHeader header = new EmailHeader(((InternetAddress) address).getAddress());
                header.name = ((InternetAddress) address).getPersonal();
                headers.add(header);
            }
        }
        return headers;
    }

    /**
     * Walks nested multiparts depth first, so parts come out in document order. For example,
     * mixed(alternative(text, html), a.pdf) yields only a.pdf.
     */
    private static List<Part> attachmentParts(Part part) throws Exception {
        List<Part> parts = new ArrayList<>();
        if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                parts.addAll(attachmentParts(multipart.getBodyPart(i)));
            }
        } else if (isAttachment(part)) {
            parts.add(part);
        }
        return parts;
    }

    private static boolean isAttachment(Part part) throws MessagingException {
        // A filename alone is enough, so a named inline image counts as an attachment, and html
        // skips named parts.
        return Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition()) || part.getFileName() != null;
    }

    /** The mail's text as HTML: the richest alternative, the first text part of a mix. */
    private static String html(Part part) throws Exception {
        // A part counted as an attachment never supplies the text, even a named text/html file.
        if (isAttachment(part)) return null;
        if (part.isMimeType("text/html")) return (String) part.getContent();
        if (part.isMimeType("text/plain")) {
            // Plain text is escaped and its newlines become <br>, so a<b followed by a newline and
            // c renders as a&lt;b<br>c inside a div.
            return "<div>" + TextUtils.htmlEncode((String) part.getContent()).replace("\n", "<br>") + "</div>";
        }
        // Other types, such as images, give null, which storeBodies then stores as the body.
        if (!part.isMimeType("multipart/*")) return null;
        Multipart multipart = (Multipart) part.getContent();
        // In an alternative the loop keeps the last usable part, while in a mix it stops at the
        // first; so alternative(text, html) gives the html.
        boolean alternative = part.isMimeType("multipart/alternative");
        String html = null;
        for (int i = 0; i < multipart.getCount(); i++) {
            String text = html(multipart.getBodyPart(i));
            if (text != null) {
                html = text;
                if (!alternative) break;
            }
        }
        return html;
    }

    @Override
    public void fetchBodies(List<String> uids, String folder) {
        // With no callback, failures are only printed; the job returns the folder only because Job
        // needs a result.
        submit(syncTasks, () -> {
            storeBodies(uids, folder);
            return folder;
        }, null);
    }

    @Override
    public void prefetchBodies(List<String> uids, String folder) {
        // Checked when called, not when the job runs, and the filtered list may be empty.
        List<String> missing = new ArrayList<>();
        for (String uid : uids) {
            if (!fetchedBodies.contains(uid)) missing.add(uid);
        }
        fetchBodies(missing, folder);
    }

    @Override
    public void fetchSnippets(List<String> uids, String folder, ResultCallback<String> callback) {
        // Failures reach the callback here, unlike with fetchBodies.
        submit(syncTasks, () -> {
            storeBodies(uids, folder);
            return folder;
        }, callback);
    }

    /** Marks the mail's body as fetched, so prefetchBodies skips it. */
    public void markBodyFetched(String id) {
        fetchedBodies.add(id);
    }

    private void storeBodies(List<String> uids, String folderName) throws Exception {
        // Always uses the current account, whatever account the listed mails belong to.
        Email account = currentAccount();
        IMAPFolder folder = (IMAPFolder) connect(account).getFolder(folderName);
        folder.open(Folder.READ_ONLY);
        try {
            for (String uid : uids) {
                // Skips empty or non-numeric UIDs, so Long.parseLong cannot fail here.
                if (!TextUtils.isDigitsOnly(uid) || uid.isEmpty()) continue;
                Message message = folder.getMessageByUID(Long.parseLong(uid));
                Mail mail = LocalRepository.getInstance().database.mailDao().getMail(uid, folderName);
                // Both the server message and a local row are needed. When either is missing, the
                // UID is skipped without being marked fetched, so prefetchBodies will try it
                // again.
                if (message == null || mail == null) continue;
                mail.body = html(message);
                String text = mail.body == null ? "" : Jsoup.parse(mail.body).text();
                // The snippet is the visible text with tags removed, cut to 100 characters: a
                // 250-character text keeps characters 0 to 99, and a shorter one is kept whole.
                mail.snippet = text.length() > 100 ? text.substring(0, 100) : text;
                mail.mask = 1;
                // Each mail is written as soon as it is built, so a failure partway through keeps
                // the mails already stored.
                LocalRepository.getInstance().database.emailDao().update(mail);
                fetchedBodies.add(uid);
            }
        } finally {
            folder.close(false);
        }
    }

    // ------------------------------------------------------------------ changes

    @Override
    public void updateEmails(List<Mail> mails, ResultCallback<List<Mail>> callback) {
        submit(otherTasks, () -> {
            // Grouped so each folder is opened once; byFolder drops mails without a UID.
            for (Map.Entry<String, List<Mail>> entry : byFolder(mails).entrySet()) {
                IMAPFolder folder = (IMAPFolder) connect(currentAccount()).getFolder(entry.getKey());
                folder.open(Folder.READ_WRITE);
                try {
                    for (Mail mail : entry.getValue()) {
                        // A UID that no longer exists on the server is skipped silently, and the
                        // callback still gets every mail back.
                        Message message = folder.getMessageByUID(Long.parseLong(mail.uid));
                        if (message == null) continue;
                        // Both flags are set to the Mail's values whether or not they changed.
                        message.setFlag(Flags.Flag.SEEN, mail.isRead);
                        message.setFlag(Flags.Flag.FLAGGED, mail.isFlagged);
                    }
                } finally {
                    // close(false) keeps the flag changes and expunges nothing.
                    folder.close(false);
                }
            }
            return mails;
        }, callback);
    }

    @Override
    public void updateEmail(Mail mail, ResultCallback<Mail> callback) {
        // Single turns the list answer into this one mail for the caller.
        updateEmails(Collections.singletonList(mail), new Single<>(mail, callback));
    }

    @Override
    public void moveEmails(List<Mail> mails, String fromFolder, String toFolder, ResultCallback<List<Mail>> callback) {
        submit(otherTasks, () -> {
            // Copy, then the deleted flag, then close(true) together make a move. If the copy
            // fails, the originals stay, because the flag step is never reached.
            Store s = connect(currentAccount());
            IMAPFolder folder = (IMAPFolder) s.getFolder(fromFolder);
            folder.open(Folder.READ_WRITE);
            try {
                Message[] messages = messages(folder, mails);
                folder.copyMessages(messages, s.getFolder(toFolder));
                folder.setFlags(messages, new Flags(Flags.Flag.DELETED), true);
            } finally {
                // close(true) expunges every message in the folder flagged as deleted, not only
                // these.
                folder.close(true);
            }
            return mails;
        }, callback);
    }

    @Override
    public void moveEmail(Mail mail, String toFolder, String fromFolder, ResultCallback<Mail> callback) {
        // Note the argument order: toFolder comes before fromFolder here and is swapped back into
        // moveEmails' order.
        moveEmails(Collections.singletonList(mail), fromFolder, toFolder, new Single<>(mail, callback));
    }

    @Override
    public void deleteMails(List<Mail> mails, ResultCallback<List<Mail>> callback) {
        submit(otherTasks, () -> {
            // Deleting means flagging and expunging in each mail's own folder; nothing is copied
            // to Trash first.
            for (Map.Entry<String, List<Mail>> entry : byFolder(mails).entrySet()) {
                deleteOnServer(entry.getKey(), entry.getValue());
            }
            return mails;
        }, callback);
    }

    private void deleteOnServer(String folderName, List<Mail> mails) throws MessagingException {
        IMAPFolder folder = (IMAPFolder) connect(currentAccount()).getFolder(folderName);
        folder.open(Folder.READ_WRITE);
        try {
            folder.setFlags(messages(folder, mails), new Flags(Flags.Flag.DELETED), true);
        } finally {
            folder.close(true);
        }
    }

    /**
     * Unlike byFolder, this does not skip empty UIDs: parseLong throws on one, and the whole job
     * reports failure. UIDs not found on the server are left out.
     */
    private static Message[] messages(IMAPFolder folder, List<Mail> mails) throws MessagingException {
        List<Message> messages = new ArrayList<>();
        for (Mail mail : mails) {
            Message message = folder.getMessageByUID(Long.parseLong(mail.uid));
            if (message != null) messages.add(message);
        }
        return messages.toArray(new Message[0]);
    }

    /**
     * LinkedHashMap keeps the folders in first-seen order; mails without a UID are left out, and a
     * null folderName forms a group of its own.
     */
    private static Map<String, List<Mail>> byFolder(List<Mail> mails) {
        Map<String, List<Mail>> folders = new LinkedHashMap<>();
        for (Mail mail : mails) {
            if (TextUtils.isEmpty(mail.uid)) continue;
            List<Mail> list = folders.get(mail.folderName);
            if (list == null) folders.put(mail.folderName, list = new ArrayList<>());
            list.add(mail);
        }
        return folders;
    }

    // ------------------------------------------------------------------ attachments

    @Override
    public void downloadAttachment(Mail mail, Attachment attachment, AttachmentCallback<Attachment> callback) {
        // onStart runs on the caller's thread before the job is queued, so it fires even if the
        // job is cancelled later.
        callback.onStart();
        submit(downloadTasks, () -> {
            // Uses the mail's own folder and UID, over the current account's connection.
            download(mail.folderName, mail.uid, Collections.singletonList(attachment));
            return attachment;
        }, new Download<>(callback));
    }

    @Override
    public void downloadAttachments(String folder, String emailId, List<Attachment> attachments,
                                    AttachmentCallback<List<Attachment>> callback) {
        callback.onStart();
        submit(downloadTasks, () -> {
            download(folder, emailId, attachments);
            return attachments;
        }, new Download<>(callback));
    }

    private void download(String folderName, String uid, List<Attachment> attachments) throws Exception {
        IMAPFolder folder = (IMAPFolder) connect(currentAccount()).getFolder(folderName);
        folder.open(Folder.READ_ONLY);
        try {
            // Mails are found by UID, and a missing one fails the job with its folder and UID in
            // the message.
            Message message = folder.getMessageByUID(Long.parseLong(uid));
            if (message == null) throw new MessagingException("No mail " + uid + " in " + folderName);
            // Parts are listed in the same order as in toMails, so the attachment id, an index,
            // picks the same part; an id out of range throws and fails the whole download.
            List<Part> parts = attachmentParts(message);
            File directory = new File(MediaUtils.getAppDirectoryPath());
            directory.mkdirs();
            for (Attachment attachment : attachments) {
                Part part = parts.get(Integer.parseInt(attachment.id));
                // Only the last path segment of the name is kept, and a second attachment with the
                // same name overwrites the first file.
                File file = new File(directory, new File(attachment.name).getName());
                try (InputStream in = part.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    // Streams in 8 KB chunks. The part's input stream decodes the transfer
                    // encoding, so the file holds the decoded bytes.
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                }
                attachment.localPath = file.getAbsolutePath();
                // size becomes the saved file's length, which can differ from the size set in
                // toMails.
                attachment.size = file.length();
            }
        } finally {
            folder.close(false);
        }
    }

    // ------------------------------------------------------------------ sending and drafts

    @Override
    public void sendEmail(Mail newMail, Mail currentMail, int typeFrom, ResultCallback<Boolean> callback,
                          ResultCallback<Boolean> draftCallback) {
        submit(otherTasks, () -> {
            Email account = currentAccount();
            // SMTP uses its own session built from the same properties and does not go through the
            // cached IMAP store.
            Session session = Session.getInstance(properties(account));
            MimeMessage message = buildMessage(session, account, newMail);
            // In-Reply-To takes newMail.messageId as it is; any other typeFrom sends no reply
            // header.
            if (typeFrom == TypeFrom.MAIL_DETAIL.getValue() && !TextUtils.isEmpty(newMail.messageId)) {
                message.setHeader("In-Reply-To", newMail.messageId);
            }
            try {
                // Authenticates with the account's address and password. The event is posted on
                // the executor thread, before the callback that goes to the main thread.
                Transport.send(message, account.getAddress(), account.password);
            } catch (MessagingException e) {
                EventBus.getDefault().post(new MailEvent(SendTimeUtils.SEND_MAIL_EVENT, false));
                throw e;
            }
            EventBus.getDefault().post(new MailEvent(SendTimeUtils.SEND_MAIL_EVENT, true));
            // With no folder for 2, no copy is kept. If appending fails, the mail has already gone
            // out and the success event was posted, yet the callback gets onFailure.
            String sent = account.getFolder(2);
            if (sent != null) {
                // Marked read before appending, so the copy in Sent is not unread.
                message.setFlag(Flags.Flag.SEEN, true);
                connect(account).getFolder(sent).appendMessages(new Message[]{message});
            }
            return true;
        }, callback);
        // The draft removal is a separate job queued right after, so it runs once the send job
        // ends, whether the send succeeded or failed.
        if (currentMail != null) {
            submit(otherTasks, () -> {
                // A draft with no UID was never on the server, so it is only removed locally.
                if (!TextUtils.isEmpty(currentMail.uid)) {
                    deleteOnServer(currentMail.folderName, Collections.singletonList(currentMail));
                }
                LocalRepository.getInstance().database.emailDao().delete(Collections.singletonList(currentMail));
                return true;
            }, draftCallback);
        }
    }

    @Override
    public void saveDraft(Mail draft, ResultCallback<Mail> localCallback, ResultCallback<Mail> callback) {
        // Both callbacks get the same result: the local one first, then the server one.
        submit(otherTasks, () -> storeDraft(draft), new Both<>(localCallback, callback));
    }

    @Override
    public void updateDraft(Mail draft, ResultCallback<Mail> localCallback, ResultCallback<Mail> callback) {
        submit(otherTasks, () -> {
            // The old server copy is deleted first, so if the append then fails, the server has no
            // copy of the draft left.
            deleteOnServer(draft.folderName, Collections.singletonList(draft));
            return storeDraft(draft);
        }, new Both<>(localCallback, callback));
    }

    private Mail storeDraft(Mail draft) throws Exception {
        Email account = currentAccount();
        MimeMessage message = buildMessage(Session.getInstance(properties(account)), account, draft);
        // Flags set before the append travel with it, so the server copy arrives flagged DRAFT and
        // SEEN.
        message.setFlags(new Flags(Flags.Flag.DRAFT), true);
        message.setFlag(Flags.Flag.SEEN, true);
        IMAPFolder folder = (IMAPFolder) connect(account).getFolder(draft.folderName);
        // Without UIDPLUS on the server, the entry is null and the draft keeps its old uid.
        AppendUID[] uids = folder.appendUIDMessages(new Message[]{message});
        // Deletes the local row through a copy made before the UID changes, so the old entry goes
        // before the draft is inserted again under its new id.
        LocalRepository.getInstance().database.emailDao().delete(Collections.singletonList(new Mail(draft)));
        if (uids != null && uids[0] != null) {
            draft.uid = String.valueOf(uids[0].uid);
            draft.id = draft.uid;
        }
        draft.accountEmail = account.getAddress();
        // 4 is the type folderType gives drafts folders.
        draft.folderType = 4;
        draft.isRead = true;
        LocalRepository.getInstance().database.emailDao().insert(Collections.singletonList(draft));
        return draft;
    }

    private static MimeMessage buildMessage(Session session, Email account, Mail mail) throws Exception {
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(account.getAddress(), account.displayName, "UTF-8"));
        message.setRecipients(Message.RecipientType.TO, addresses(mail.toList));
        message.setRecipients(Message.RecipientType.CC, addresses(mail.ccList));
        message.setRecipients(Message.RecipientType.BCC, addresses(mail.bccList));
        message.setSubject(mail.subject, "UTF-8");
        // The sent date is the build time, so a stored draft carries the time it was last saved.
        message.setSentDate(new Date());
        // Always multipart with the HTML body first, even when there are no attachments.
        MimeMultipart multipart = new MimeMultipart();
        MimeBodyPart text = new MimeBodyPart();
        text.setText(mail.body == null ? "" : mail.body, "UTF-8", "html");
        multipart.addBodyPart(text);
        if (mail.attachments != null) {
            for (Attachment attachment : mail.attachments) {
                MimeBodyPart part = new MimeBodyPart();
                // A local file is attached directly. Otherwise the content URI is read fully into
                // memory with the resolver's type, or application/octet-stream when it has none.
                // An attachment with neither is left out.
                if (!TextUtils.isEmpty(attachment.localPath)) {
                    part.attachFile(attachment.localPath);
                } else if (!TextUtils.isEmpty(attachment.getUri())) {
                    Uri uri = Uri.parse(attachment.getUri());
                    String type = BaseApplication.getInstance().getContentResolver().getType(uri);
                    try (InputStream in = BaseApplication.getInstance().getContentResolver().openInputStream(uri)) {
                        part.setDataHandler(new DataHandler(new ByteArrayDataSource(in, type != null ? type : "application/octet-stream")));
                    }
                    // URI parts take their file name from attachment.name, while attachFile takes
                    // it from the file itself.
                    part.setFileName(attachment.name);
                } else {
                    continue;
                }
                multipart.addBodyPart(part);
            }
        }
        message.setContent(multipart);
        // saveChanges fills in the MIME headers, including a Message-ID, before the message is
        // sent or appended.
        message.saveChanges();
        return message;
    }

    private static Address[] addresses(List<EmailHeader> headers) throws Exception {
        List<Address> addresses = new ArrayList<>();
        if (headers != null) {
            for (EmailHeader header : headers) {
                addresses.add(new InternetAddress(header.address, header.name, "UTF-8"));
            }
        }
        // A null list gives an empty array.
        return addresses.toArray(new Address[0]);
    }

    // ------------------------------------------------------------------ jobs

    @Override
    public void cancelSync() {
        cancel(syncTasks);
    }

    @Override
    public void cancelDownload() {
        cancel(downloadTasks);
    }

    @Override
    public void cancelAll() {
        // Leaves the other group alone, so sign-ins, flag changes, moves, deletes, sends and
        // drafts keep running.
        cancel(syncTasks);
        cancel(downloadTasks);
    }

    private static void cancel(List<Future<?>> tasks) {
        for (Future<?> task : tasks) {
            // cancel(true) interrupts a running job, which may stop partway, for example after
            // some flags or bodies were written; queued jobs never start, and their callbacks are
            // never told.
            task.cancel(true);
        }
        tasks.clear();
    }

    /** Runs the job in the background and answers on the main thread; a null callback is not told. */
    private <T> void submit(List<Future<?>> tasks, Job<T> job, ResultCallback<T> callback) {
        // Finished futures are dropped first, so the lists do not grow with every job.
        tasks.removeIf(Future::isDone);
        tasks.add(executor.submit(() -> {
            try {
                // Any Exception, checked or not, becomes onFailure with its message, or with the
                // exception's text when the message is null; Errors are not caught.
                T result = job.run();
                // The result is posted rather than delivered inline, so callbacks always run on
                // the main thread after the job has ended.
                if (callback != null) mainHandler.post(() -> callback.onSuccess(result));
            } catch (Exception e) {
                e.printStackTrace();
                String message = e.getMessage() != null ? e.getMessage() : e.toString();
                if (callback != null) mainHandler.post(() -> callback.onFailure(message));
            }
        }));
    }

    /** Passes a one-mail job's list result on as that mail. */
    private static class Single<T> extends ResultCallback<List<T>> {
        private final T item;
        private final ResultCallback<T> callback;

        Single(T item, ResultCallback<T> callback) {
            this.item = item;
            this.callback = callback;
        }

        @Override
        public void onSuccess(List<T> result) {
            // Ignores the list and answers with the original item, even when that mail was skipped
            // on the server.
            if (callback != null) callback.onSuccess(item);
        }

        @Override
        public void onFailure(String errorMessage) {
            if (callback != null) callback.onFailure(errorMessage);
        }
    }

    /** Tells the local and the server callback. */
    private static class Both<T> extends ResultCallback<T> {
        private final ResultCallback<T> first;
        private final ResultCallback<T> second;

        Both(ResultCallback<T> first, ResultCallback<T> second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public void onSuccess(T result) {
            if (first != null) first.onSuccess(result);
            if (second != null) second.onSuccess(result);
        }

        @Override
        public void onFailure(String errorMessage) {
            if (first != null) first.onFailure(errorMessage);
            if (second != null) second.onFailure(errorMessage);
        }
    }

    /** An attachment job's result for an AttachmentCallback; failures have status -1. */
    private static class Download<T> extends ResultCallback<T> {
        private final AttachmentCallback<T> callback;

        Download(AttachmentCallback<T> callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(T result) {
            // callback is never null here, because downloadAttachment and downloadAttachments
            // already called onStart on it.
            callback.onSuccess(result);
        }

        @Override
        public void onFailure(String errorMessage) {
            // The error text is dropped; only -1 reaches the callback.
            callback.onFailure(-1);
        }
    }
}

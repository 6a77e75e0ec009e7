/*
 * Runs the IMAP and SMTP jobs against GreenMail on this machine: sign-in, paged fetching, bodies
 * and attachments, state changes, moves, deletes, searches, the domain settings lookup, drafts and
 * sending. setUp resets the stores and starts the server with the test user and a second user who
 * receives sent mail; tearDown closes the repository's store before stopping the server. Mails are
 * put straight into the user's INBOX through GreenMail, and serverMails reads a folder back from
 * the server's side, oldest first. Most tests sign in first, because fetching, sending and the
 * other jobs work on the account that sign-in returns.
 */
package com.obralix.email2018.data;

import static com.obralix.email2018.data.MailTestSupport.await;
import static com.obralix.email2018.data.MailTestSupport.query;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.obralix.email2018.common.FilterType;
import com.obralix.email2018.data.MailTestSupport.Answer;
import com.obralix.email2018.data.imap.EmailRepository;
import com.obralix.email2018.data.local.AccountLocalStore;
import com.obralix.email2018.data.local.LocalRepository;
import com.obralix.email2018.data.remote.ConfigRepository;
import com.obralix.email2018.data.model.Attachment;
import com.obralix.email2018.data.model.Email;
import com.obralix.email2018.data.model.EmailHeader;
import com.obralix.email2018.data.model.Mail;
import com.obralix.email2018.data.model.ServerConfig;
import com.obralix.email2018.ui.base.MailEvent;
import com.obralix.email2018.ui.detail.attachment.callback.AttachmentCallback;
import com.obralix.email2018.ui.main.EmailActions;
import com.obralix.email2018.ui.main.EmailSyncHelper;

import io.paperdb.Paper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The IMAP and SMTP jobs against GreenMail on this machine. */
@RunWith(RobolectricTestRunner.class)
public class MailTransportTest {
    private GreenMail greenMail;
    private GreenMailUser alice;
    private Email account;

    @Before
    public void setUp() throws Exception {
        MailTestSupport.reset();
        greenMail = MailTestSupport.startServer();
        // The user startServer created; deliver puts mails straight into this user's INBOX.
        alice = greenMail.getManagers().getUserManager().getUserByEmail("alice@mail.test");
        // A second user so that sending has a recipient on the same server.
        greenMail.setUser("bob@mail.test", "bob@mail.test", "secret");
    }

    @After
    public void tearDown() {
        // The repository's store is closed before its server stops.
        EmailRepository.getInstance().closeStore();
        greenMail.stop();
    }

    private void signIn() throws Exception {
        Answer<Email> answer = new Answer<>();
        EmailRepository.getInstance().signIn("alice@mail.test", "secret", 4, answer);
        // get waits for the sign-in answer and fails the test if it was a failure.
        account = answer.get();
    }

    private void deliver(String subject, String body, boolean withFile) throws Exception {
        // A null session is enough to build the message, since it is handed to GreenMail rather
        // than sent.
        MimeMessage message = new MimeMessage((Session) null);
        message.setFrom(new InternetAddress("carol@mail.test", "Carol"));
        message.setRecipient(Message.RecipientType.TO, new InternetAddress("alice@mail.test"));
        message.setSubject(subject);
        if (withFile) {
            MimeMultipart multipart = new MimeMultipart();
            MimeBodyPart text = new MimeBodyPart();
            text.setText(body);
            MimeBodyPart file = new MimeBodyPart();
            file.setText("file content");
            file.setFileName("notes.txt");
            multipart.addBodyPart(text);
            multipart.addBodyPart(file);
            message.setContent(multipart);
        } else {
            message.setText(body);
        }
        alice.deliver(message);
    }

    private List<Mail> fetch(String folder, int start, int end) throws Exception {
        Answer<List<Mail>> answer = new Answer<>();
        EmailRepository.getInstance().fetchEmails(folder, start, end, account, answer);
        return answer.get();
    }

    private MimeMessage[] serverMails(String folder) throws Exception {
        // Messages come back in the order the server holds them, oldest first, unlike fetch, which
        // gives newest first.
        return greenMail.getManagers().getImapHostManager().getFolder(alice, folder).getMessages().stream()
                .map(stored -> stored.getMimeMessage()).toArray(MimeMessage[]::new);
    }

    private static List<String> subjects(List<Mail> mails) {
        List<String> subjects = new ArrayList<>();
        for (Mail mail : mails) subjects.add(mail.subject);
        return subjects;
    }

    public static class Events {
        /**
         * Collects MailEvents posted on EventBus while this object is registered.
         */
        final List<MailEvent> events = new ArrayList<>();

        @Subscribe
        public void onEvent(MailEvent event) {
            events.add(event);
        }
    }

    @Test
    public void signInReadsFoldersAndKeepsTheAccount_wrongPasswordFails() throws Exception {
        Answer<Email> wrong = new Answer<>();
        EmailRepository.getInstance().signIn("alice@mail.test", "nope", 4, wrong);
        await(() -> wrong.value.get() != null);
        // A wrong password ends in a failure and leaves no current account stored.
        assertTrue(String.valueOf(wrong.value.get()).startsWith("failure"));
        assertEquals("", AccountLocalStore.getCurrentAccountEmail());

        signIn();
        assertEquals("alice@mail.test", AccountLocalStore.getCurrentAccountEmail());
        // Sign-in matches the server's folders to their roles: INBOX by default, plus Trash, Spam,
        // Drafts and Sent.
        assertEquals("INBOX", account.getDefaultFolder());
        assertEquals("Trash", account.getTrashFolder());
        assertEquals("Spam", account.getSpamFolder());
        assertEquals("Drafts", account.getFolder(4));
        assertEquals("Sent", AccountLocalStore.getFolderName(account, 2, "INBOX"));
        assertTrue(EmailRepository.getInstance().isSignedIn());
    }

    @Test
    public void fetchesPagesNewestFirst_thenBodiesAndAttachments() throws Exception {
        deliver("first", "one", false);
        deliver("second", "two", true);
        deliver("third", "three", false);
        signIn();

        // With three mails, positions 0 to 1 give the two newest.
        List<Mail> page = fetch("INBOX", 0, 1);
        assertEquals(Arrays.asList("third", "second"), subjects(page));
        // An end past the last mail is clipped: 2 to 16 gives only the oldest.
        assertEquals(Collections.singletonList("first"), subjects(fetch("INBOX", 2, 16)));
        // A start past the last mail gives an empty page.
        assertTrue(fetch("INBOX", 3, 17).isEmpty());
        Mail second = page.get(1);
        assertEquals("Carol", second.fromName);
        // Sender name and attachment names come from the headers already, before any body is
        // fetched.
        assertTrue(second.hasAttachments);
        assertEquals("notes.txt", second.attachments.get(0).name);
        assertFalse(second.isRead);

        // The page is saved first, because fetchBodies updates rows that must already be stored.
        LocalRepository.getInstance().saveEmails(page);
        EmailActions.fetchBodies(page, "INBOX");
        await(() -> {
            try {
                Mail stored = query(() -> LocalRepository.getInstance().database.mailDao().getMail(second.id, "INBOX"));
                // The mask turns to 1 once the body has been fetched and stored.
                return stored != null && stored.mask == 1;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        Mail stored = query(() -> LocalRepository.getInstance().database.mailDao().getMail(second.id, "INBOX"));
        assertEquals("two", stored.snippet);
        assertTrue(stored.body.contains("two"));
        // Index 1 is the second mail delivered, as serverMails lists oldest first; fetching its
        // body must not set SEEN on the server.
        assertFalse("fetching a body leaves the mail unread", serverMails("INBOX")[1].getFlags().contains(Flags.Flag.SEEN));

        AtomicReference<Attachment> downloaded = new AtomicReference<>();
        // Only onSuccess matters here; a failure would leave downloaded unset and the await would
        // time out.
        EmailRepository.getInstance().downloadAttachment(second, second.attachments.get(0), new AttachmentCallback<Attachment>() {
            public void onStart() { }
            public void onSuccess(Attachment result) { downloaded.set(result); }
            public void onFailure(Integer statusCode) { }
        });
        await(() -> downloaded.get() != null);
        // The downloaded file holds the attachment's text.
        assertEquals("file content", new String(Files.readAllBytes(new File(downloaded.get().localPath).toPath())));
    }

    @Test
    public void marksReadAndFlagged_filters_movesAndDeletes() throws Exception {
        deliver("keep", "a", false);
        deliver("spam offer", "b", false);
        signIn();
        List<Mail> mails = fetch("INBOX", 0, 14);
        // Newest first, so index 1 is the first mail delivered; on the server side it is index 0.
        Mail keep = mails.get(1);
        keep.isRead = true;
        keep.isFlagged = true;
        Answer<List<Mail>> updated = new Answer<>();
        // Pushes the read and flag state to the server; only the second callback's answer is
        // awaited.
        EmailActions.syncStates(Collections.singletonList(keep), new Answer<>(), updated);
        updated.get();
        assertTrue(serverMails("INBOX")[0].getFlags().contains(Flags.Flag.FLAGGED));
        assertTrue(serverMails("INBOX")[0].getFlags().contains(Flags.Flag.SEEN));

        Answer<List<Mail>> unread = new Answer<>();
        EmailSyncHelper.filterEmails(FilterType.UN_READ, "INBOX", unread);
        // The unread filter now leaves only the untouched mail, since the other was just marked
        // read.
        assertEquals(Collections.singletonList("spam offer"), subjects(unread.get()));
        Answer<List<Mail>> flagged = new Answer<>();
        EmailSyncHelper.filterEmails(FilterType.FLAGGED, "INBOX", flagged);
        assertEquals(Collections.singletonList("keep"), subjects(flagged.get()));

        Answer<List<Mail>> moved = new Answer<>();
        // Moves the newest mail, the second one delivered, from INBOX to Spam.
        EmailRepository.getInstance().moveEmails(Collections.singletonList(mails.get(0)), "INBOX", "Spam", moved);
        moved.get();
        assertEquals(1, serverMails("INBOX").length);
        assertEquals("spam offer", serverMails("Spam")[0].getSubject());

        Answer<List<Mail>> deleted = new Answer<>();
        EmailRepository.getInstance().deleteMails(Collections.singletonList(keep), deleted);
        // The mail marked read and flagged is deleted, which leaves INBOX empty on the server.
        deleted.get();
        assertEquals(0, serverMails("INBOX").length);
    }

    @Test
    public void searchesByFieldAndFlag() throws Exception {
        deliver("Invoice May", "pay soon", false);
        deliver("Lunch", "about the invoice", false);
        signIn();

        Answer<List<Mail>> bySubject = new Answer<>();
        // With field 3 only the subject match comes back, and the match ignores case.
        EmailSyncHelper.searchEmails("invoice", 3, false, false, "INBOX", bySubject);
        assertEquals(Collections.singletonList("Invoice May"), subjects(bySubject.get()));
        Answer<List<Mail>> all = new Answer<>();
        EmailSyncHelper.searchEmails("invoice", 0, false, false, "INBOX", all);
        // With field 0 both mails match, the body match included, newest first.
        assertEquals(Arrays.asList("Lunch", "Invoice May"), subjects(all.get()));
        Answer<List<Mail>> flaggedOnly = new Answer<>();
        EmailSyncHelper.searchEmails("invoice", 0, true, false, "INBOX", flaggedOnly);
        // Neither mail is flagged, so asking for flagged matches only gives nothing.
        assertTrue(flaggedOnly.get().isEmpty());
    }

    @Test
    public void looksUpDomainSettingsOnTheConfigServer_unknownDomainFails() throws Exception {
        // The settings server listens on the same address as GreenMail, on a free port.
        HttpServer server = HttpServer.create(new InetSocketAddress(greenMail.getImap().getBindTo(), 0), 0);
        server.createContext("/config", exchange -> {
            boolean known = exchange.getRequestURI().getQuery().equals("domain=mail.test");
            byte[] body = "{\"imapHost\":\"imap.mail.test\",\"imapPort\":\"993\",\"useSsl\":\"1\"}".getBytes(StandardCharsets.UTF_8);
            // A length of -1 sends the 404 with no body; only the known domain gets the JSON.
            exchange.sendResponseHeaders(known ? 200 : 404, known ? body.length : -1);
            if (known) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // The lookup reads the settings server's base address from the Paper store.
            Paper.book().write("KEY_CONFIG_SERVER_URL", "http://" + greenMail.getImap().getBindTo() + ":" + server.getAddress().getPort() + "/");
            Answer<ServerConfig> known = new Answer<>();
            ConfigRepository.getInstance().getServerConfig("mail.test", known);
            assertEquals("imap.mail.test", known.get().imapHost);
            assertEquals("1", known.get().useSsl);
            Answer<ServerConfig> unknown = new Answer<>();
            ConfigRepository.getInstance().getServerConfig("nowhere.test", unknown);
            await(() -> unknown.value.get() != null);
            // An unknown domain gets a 404 and ends in a failure.
            assertTrue(String.valueOf(unknown.value.get()).startsWith("failure"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void sendsWithCopyAndEvent_savesAndReplacesDrafts() throws Exception {
        signIn();
        Events subscriber = new Events();
        List<MailEvent> events = subscriber.events;
        // The subscriber is registered before sending so the MailEvent posted by the send is not
        // missed.
        EventBus.getDefault().register(subscriber);
        try {
            Mail draft = new Mail("1700000000000");
            draft.folderName = "Drafts";
            draft.subject = "Plan";
            draft.body = "<p>draft text</p>";
            draft.toList = new ArrayList<>(Collections.singletonList(new EmailHeader("bob@mail.test")));
            Answer<Mail> saved = new Answer<>();
            EmailRepository.getInstance().saveDraft(draft, null, saved);
            // Saving to Drafts sets the draft's uid anew: the local row is found under the new
            // uid, not under the id the mail was created with.
            saved.get();
            assertEquals("Plan", serverMails("Drafts")[0].getSubject());
            assertTrue(serverMails("Drafts")[0].getFlags().contains(Flags.Flag.DRAFT));
            assertNotNull(query(() -> LocalRepository.getInstance().database.mailDao().getMail(draft.uid, "Drafts")));
            assertEquals(null, query(() -> LocalRepository.getInstance().database.mailDao().getMail("1700000000000", "Drafts")));

            draft.subject = "Plan B";
            Answer<Mail> replaced = new Answer<>();
            // Updating the draft replaces the stored copy, so the folder ends with only the new
            // subject.
            EmailRepository.getInstance().updateDraft(draft, null, replaced);
            replaced.get();
            assertArrayEquals(new String[]{"Plan B"}, Arrays.stream(serverMails("Drafts")).map(m -> {
                try { return m.getSubject(); } catch (Exception e) { throw new RuntimeException(e); }
            }).toArray());

            Mail mail = new Mail("1700000000001");
            mail.subject = "Hello";
            mail.body = "<p>Hi Bob</p>";
            mail.toList = new ArrayList<>(Collections.singletonList(new EmailHeader("bob@mail.test")));
            Answer<Boolean> sent = new Answer<>();
            Answer<Boolean> draftRemoved = new Answer<>();
            // Sends the mail and removes the given draft, with separate answers for the send and
            // for the removal.
            EmailRepository.getInstance().sendEmail(mail, draft, 1, sent, draftRemoved);
            assertTrue(sent.get());
            assertTrue(draftRemoved.get());
            // Waits up to 5 s for the SMTP delivery to arrive.
            assertTrue(greenMail.waitForIncomingEmail(5000, 1));
            MimeMessage received = greenMail.getReceivedMessagesForDomain("mail.test")[0];
            assertEquals("Hello", received.getSubject());
            // The sender is the signed-in account, even though the mail set no sender.
            assertEquals("alice@mail.test", ((InternetAddress) received.getFrom()[0]).getAddress());
            // A sent mail is copied to the Sent folder, and the draft is gone from Drafts.
            assertEquals("Hello", serverMails("Sent")[0].getSubject());
            assertEquals(0, serverMails("Drafts").length);
            // The event is posted asynchronously, so the test waits for it before checking
            // success.
            await(() -> !events.isEmpty());
            assertTrue(events.get(0).success);
        } finally {
            // EventBus's default bus is shared by the whole process, so the subscriber is
            // unregistered even when an assertion fails.
            EventBus.getDefault().unregister(subscriber);
        }
    }
}

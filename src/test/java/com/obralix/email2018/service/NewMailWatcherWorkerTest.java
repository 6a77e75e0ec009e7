/*
 * Runs the periodic new-mail check end to end against a GreenMail IMAP server on free ports. Each
 * test first seeds mail on the server, rows in the local Room store and Paper keys. It then
 * schedules the work exactly as the app does and waits until WorkManager's test driver has
 * finished one period or cancelled the work. Last, it inspects Robolectric's notification shadow,
 * the local database and the server folders. The order within a test matters: mail, local rows and
 * settings must exist before runWorker, because the run reads them once. setUp and tearDown give
 * each test its own server and account, and tearDown closes the repository's shared IMAP store
 * before the server goes away.
 */
package com.obralix.email2018.service;

import static com.obralix.email2018.data.MailTestSupport.await;
import static com.obralix.email2018.data.MailTestSupport.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.net.ConnectivityManager;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.obralix.email.data.WorkTestApplication;
import com.obralix.email2018.BaseApplication;
import com.obralix.email2018.data.MailTestSupport;
import com.obralix.email2018.data.entity.Rule;
import com.obralix.email2018.data.imap.EmailRepository;
import com.obralix.email2018.data.local.AccountLocalStore;
import com.obralix.email2018.data.local.LocalRepository;
import com.obralix.email2018.data.model.Email;
import com.obralix.email2018.data.model.Mail;
import com.obralix.email2018.utils.AppSettings;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The new-mail check as WorkManager's test driver runs it, against GreenMail on this machine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WorkTestApplication.class)
public class NewMailWatcherWorkerTest {
    /**
     * Assigning to BaseApplication only works if the configured WorkTestApplication is a subtype
     * of it; otherwise the cast fails when the test class is constructed.
     */
    private final BaseApplication app = ApplicationProvider.getApplicationContext();
    private GreenMail greenMail;
    private GreenMailUser alice;
    private Email account;

    @Before
    public void setUp() throws Exception {
        MailTestSupport.reset();
        // Dynamic ports avoid clashes between runs, so the account below must read the real host
        // and ports back from the started server rather than use fixed values.
        greenMail = new GreenMail(ServerSetup.dynamicPort(ServerSetupTest.SMTP_IMAP));
        greenMail.start();
        alice = greenMail.setUser("alice@mail.test", "alice@mail.test", "secret");
        // The extra folder is the destination for the move rule; the other tests leave it empty.
        greenMail.getManagers().getImapHostManager().createMailbox(alice, "Work");
        account = new Email();
        account.setEmail("alice@mail.test");
        account.setPassword("secret");
        // These values are only known after start() has bound the sockets, which is why they are
        // copied here and not earlier.
        account.imapHost = greenMail.getImap().getBindTo();
        account.imapPort = greenMail.getImap().getPort();
        account.smtpHost = greenMail.getSmtp().getBindTo();
        account.smtpPort = greenMail.getSmtp().getPort();
        // Saving makes this the current account that the worker checks; the logged-out test
        // deletes KEY_CURRENT_ACCOUNT afterwards to undo exactly this.
        AccountLocalStore.saveAccount(account);
    }

    @After
    public void tearDown() {
        // The shared repository's store is closed before the server stops, so no test ends holding
        // a connection to a server that is gone.
        EmailRepository.getInstance().closeStore();
        greenMail.stop();
    }

    @Test
    public void newUnreadMailIsStoredAndNotified_storedReadOrSnoozedMailIsNot_endedSnoozeIsNotifiedAgain() throws Exception {
        deliver("dave@mail.test", "Fresh", false);
        deliver("dave@mail.test", "Seen", true);
        // Inserting the row under the server's UID makes the check treat this mail as already
        // known.
        store(deliver("dave@mail.test", "Stored", false), "Stored");
        String snoozed = deliver("dave@mail.test", "Snoozed", false);
        String woke = store(deliver("dave@mail.test", "Woke", false), "Woke");
        HashMap<String, Long> snoozes = new HashMap<>();
        // 3600_000 ms puts the snooze end one hour ahead, so this mail is still snoozed during the
        // run.
        snoozes.put(snoozed, System.currentTimeMillis() + 3600_000);
        // One millisecond in the past means this snooze has already ended when the worker compares
        // times.
        snoozes.put(woke, System.currentTimeMillis() - 1);
        Paper.book().write("KEY_MAP_SNOOZED_EMAIL_IDS", snoozes);

        // A periodic run that completes goes back to ENQUEUED for its next period rather than
        // SUCCEEDED, so ENQUEUED means the check ran without cancelling itself.
        assertEquals(WorkInfo.State.ENQUEUED, runWorker());
        // The result is polled rather than asserted at once, because the notification list may
        // still be filling when runWorker returns.
        await(() -> notifications().size() == 1);
        // One summary notification: its title counts the two notified mails, and its text joins
        // their subjects with ", " in delivery order.
        assertEquals("2 new mails", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Fresh, Woke", text(notifications().get(0)));
        // Seen and Snoozed stay out of the store; the pre-seeded row and the two new unread mails
        // are present.
        assertEquals(new TreeSet<>(Arrays.asList("Fresh", "Stored", "Woke")), storedSubjects());
        // The expired entry is removed from the snooze map, and only the future one survives the
        // run.
        assertEquals(Collections.singleton(snoozed), Paper.book().<HashMap<String, Long>>read("KEY_MAP_SNOOZED_EMAIL_IDS").keySet());
        assertTrue(Paper.book().read("KEY_NEW_EMAIL_RECEIVED", false));
    }

    @Test
    public void aMoveRuleMovesTheMatchingMailAndNotifiesIt() throws Exception {
        // The condition value differs in case from the sender address, yet the mail is moved, so
        // the test relies on From matching a substring regardless of case.
        Rule rule = new Rule();
        rule.conditionRule = "From";
        rule.conditionValue = "Carol@";
        rule.actionRule = "Move";
        rule.mailActionFolderName = "Work";
        Paper.book().write("KEY_RULES", new ArrayList<>(Collections.singletonList(rule)));
        deliver("carol@mail.test", "Invoice", false);
        deliver("dave@mail.test", "Hello", false);

        runWorker();
        // Here each mail gets its own notification, and the texts are compared as a set because
        // their order is not fixed.
        await(() -> notifications().size() == 2);
        List<String> texts = new ArrayList<>();
        for (Notification notification : notifications()) texts.add(text(notification));
        assertEquals(new TreeSet<>(Arrays.asList("Hello", "Invoice")), new TreeSet<>(texts));
        assertEquals(Collections.singletonList("Invoice"), serverSubjects("Work"));
        // The inbox is polled because the test allows it to lag behind the Work folder, which
        // already holds the moved copy.
        await(() -> serverSubjects("INBOX").equals(Collections.singletonList("Hello")));
        // The moved mail is not stored under INBOX locally; only the unmoved one is.
        assertEquals(Collections.singleton("Hello"), storedSubjects());
    }

    @Test
    public void loggedOutCancelsTheWorker() throws Exception {
        // With no current account, the worker cancels its own unique work instead of checking
        // mail.
        Paper.book().delete("KEY_CURRENT_ACCOUNT");
        assertEquals(WorkInfo.State.CANCELLED, runWorker());
    }

    @Test
    public void offlineSkipsTheCheck() throws Exception {
        deliver("dave@mail.test", "Hello", false);
        // A null active network is how the shadow reports being offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(WorkInfo.State.ENQUEUED, runWorker());
        long end = System.currentTimeMillis() + 2000; // time enough for a check that did not skip
        // A skipped check produces nothing to poll for, so the test can only wait out a fixed
        // interval before asserting absence.
        await(() -> System.currentTimeMillis() > end);
        // Not being signed in shows that no IMAP connection was opened at all.
        assertFalse(EmailRepository.getInstance().isSignedIn());
        assertTrue(storedSubjects().isEmpty());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void withNotificationsOffNewMailIsStoredButNotNotified() throws Exception {
        AppSettings.setNotifyNewMail(false);
        deliver("dave@mail.test", "Hello", false);
        runWorker();
        // The unchecked wrapper is used inside the polled condition; the assertion on
        // notifications only follows once the mail has been stored.
        await(() -> storedSubjectsQuietly().contains("Hello"));
        assertTrue(notifications().isEmpty());
    }

    /** Delivers a mail to alice's inbox; answers its UID. */
    private String deliver(String from, String subject, boolean read) throws Exception {
        // A null Session is enough here, because the message is appended straight into GreenMail's
        // store and never sent.
        MimeMessage message = new MimeMessage((Session) null);
        message.setFrom(new InternetAddress(from));
        message.setRecipient(Message.RecipientType.TO, new InternetAddress("alice@mail.test"));
        message.setSubject(subject);
        message.setText("Body of " + subject);
        Flags flags = read ? new Flags(Flags.Flag.SEEN) : new Flags();
        // appendMessage answers the new message's UID; its string form is what store() and the
        // snooze map use as keys.
        return String.valueOf(greenMail.getManagers().getImapHostManager().getInbox(alice).appendMessage(message, flags, new Date()));
    }

    private String store(String uid, String subject) throws Exception {
        Mail mail = new Mail(uid);
        // The UID is passed to the constructor and also set on the field, so the row matches the
        // server mail either way.
        mail.uid = uid;
        mail.subject = subject;
        mail.folderName = "INBOX";
        mail.accountEmail = "alice@mail.test";
        query(() -> LocalRepository.getInstance().database.emailDao().insert(Collections.singletonList(mail)));
        return uid;
    }

    /** Schedules the check as the mailbox does; the driver runs its first period at once. Answers the work's state after the run. */
    private WorkInfo.State runWorker() throws Exception {
        // Schedules the same unique periodic work the app uses; if the key was deleted, as in the
        // logged-out test, the run cancels it.
        EmailJobService.schedule();
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(app);
        // Only one work item exists under the unique name, so the first entry is the one to watch.
        String id = workManager.getWorkInfosForUniqueWork(EmailJobService.WORK_NAME).get().get(0).getId().toString();
        await(() -> {
            WorkSpec spec = workManager.getWorkDatabase().workSpecDao().getWorkSpec(id);
            // The state alone cannot tell whether a run happened, since periodic work returns to
            // ENQUEUED; a raised period count marks one finished run, and CANCELLED marks a
            // self-cancel.
            return spec.getPeriodCount() > 0 || spec.state == WorkInfo.State.CANCELLED;
        });
        return workManager.getWorkDatabase().workSpecDao().getWorkSpec(id).state;
    }

    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private TreeSet<String> storedSubjects() throws Exception {
        TreeSet<String> subjects = new TreeSet<>();
        // Only INBOX rows for the test account are read; a TreeSet sorts the subjects and drops
        // duplicates, so the assertions ignore order.
        for (Mail mail : query(() -> LocalRepository.getInstance().database.mailDao().loadMails("alice@mail.test", "INBOX"))) {
            subjects.add(mail.subject);
        }
        return subjects;
    }

    private TreeSet<String> storedSubjectsQuietly() {
        try {
            return storedSubjects();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private List<String> serverSubjects(String folder) {
        List<String> subjects = new ArrayList<>();
        // Reads GreenMail's folder directly rather than over IMAP; checked exceptions from parsing
        // a message are rethrown unchecked because forEach's lambda cannot throw them.
        greenMail.getManagers().getImapHostManager().getFolder(alice, folder).getMessages().forEach(stored -> {
            try {
                subjects.add(stored.getMimeMessage().getSubject());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        return subjects;
    }
}

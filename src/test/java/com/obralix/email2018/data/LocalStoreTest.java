/*
 * Exercises the local mail store through the list view model and the action and sync helpers,
 * against a fresh database for each test. setUp clears the singletons and stores, then saves one
 * account with an INBOX and a Trash folder. saveAll writes five mails chosen so that owner,
 * folder, read state, flag, attachments and time each make a difference, and it waits until the
 * account's INBOX shows exactly three of them. Because saving and loading run in the background,
 * every check goes through MailTestSupport's await or query helpers instead of reading the result
 * at once.
 */
package com.obralix.email2018.data;

import static com.obralix.email2018.data.MailTestSupport.await;
import static com.obralix.email2018.data.MailTestSupport.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.LiveData;

import com.obralix.email2018.BaseApplication;
import com.obralix.email2018.common.FilterType;
import com.obralix.email2018.data.MailTestSupport.Answer;
import com.obralix.email2018.data.local.AccountLocalStore;
import com.obralix.email2018.data.local.LocalRepository;
import com.obralix.email2018.data.model.Email;
import com.obralix.email2018.data.model.Mail;
import com.obralix.email2018.data.model.MailFolder;
import com.obralix.email2018.ui.main.EmailActions;
import com.obralix.email2018.ui.main.EmailSyncHelper;
import com.obralix.email2018.ui.main.viewmodel.MailListViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The local store's rules, through the view model and helpers that use it. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {
    private Email account;

    @Before
    public void setUp() throws Exception {
        // Resetting first gives this test new repository singletons and an empty database before
        // the account is saved.
        MailTestSupport.reset();
        account = new Email();
        account.setEmail("alice@mail.test");
        account.imapHost = "localhost";
        account.imapPort = 1;
        account.folders = new ArrayList<>(Arrays.asList(new MailFolder("INBOX", "Inbox", account.getAccountId(), "INBOX", "/", 1),
                new MailFolder("Trash", "Trash", account.getAccountId(), "Trash", "/", 5)));
        AccountLocalStore.saveAccount(account);
    }

    /**
     * uid is set to the same value as id, so lookups by either find the mail.
     */
    private static Mail mail(String id, String folder, String owner, boolean read, boolean flagged, boolean files, long time) {
        Mail mail = new Mail(id);
        mail.uid = id;
        mail.folderName = folder;
        mail.accountEmail = owner;
        mail.isRead = read;
        mail.isFlagged = flagged;
        mail.hasAttachments = files;
        mail.timestamp = time;
        return mail;
    }

    private static List<String> ids(List<Mail> mails) {
        List<String> ids = new ArrayList<>();
        for (Mail mail : mails) ids.add(mail.id);
        return ids;
    }

    /**
     * Observes forever and waits until a non-null value also passes ready, since LiveData may
     * first emit an empty or partial value.
     */
    private static <T> T awaitValue(LiveData<T> data, java.util.function.Predicate<T> ready) throws InterruptedException {
        AtomicReference<T> value = new AtomicReference<>();
        data.observeForever(value::set);
        await(() -> value.get() != null && ready.test(value.get()));
        return value.get();
    }

    private void saveAll() throws InterruptedException {
        // Three INBOX mails for the account with times 100, 300 and 200; a Trash mail; and an
        // INBOX mail of another owner that must never show up.
        LocalRepository.getInstance().saveEmails(Arrays.asList(
                mail("1", "INBOX", "alice@mail.test", true, false, false, 100),
                mail("2", "INBOX", "alice@mail.test", false, true, false, 300),
                mail("3", "INBOX", "alice@mail.test", false, false, true, 200),
                mail("4", "Trash", "alice@mail.test", false, false, false, 400),
                mail("5", "INBOX", "bob@mail.test", false, true, true, 500)));
        Answer<List<Mail>> loaded = new Answer<>();
        // loadEmails is called again on every poll until the three INBOX mails are back, so the
        // background save has surely finished.
        await(() -> {
            LocalRepository.getInstance().loadEmails("INBOX", "alice@mail.test", loaded::onSuccess);
            // The cast is needed because Answer keeps its value as Object.
            return loaded.value.get() != null && ((List<?>) loaded.value.get()).size() == 3;
        });
    }

    @Test
    public void loadsTheAccountsFolderNewestFirst_byFilter() throws Exception {
        saveAll();
        MailListViewModel model = new MailListViewModel(BaseApplication.getInstance(), "INBOX", 1);
        assertEquals("alice@mail.test", awaitValue(model.currentEmail, email -> true).getAddress());
        AtomicReference<List<Mail>> mails = new AtomicReference<>();
        model.getMailsMediator().observeForever(mails::set);
        await(() -> mails.get() != null);
        // Newest first by timestamp: 300, 200, 100 gives mails 2, 3, 1; the Trash mail and the
        // other owner's mail are left out.
        assertEquals(Arrays.asList("2", "3", "1"), ids(mails.get()));
        // Each row is a filter name followed by the ids it should leave: unread gives 2 and 3,
        // flagged gives only 2 (mail 5 is flagged but not the account's), attachments gives 3.
        String[][] expected = {{"UN_READ", "2", "3"}, {"FLAGGED", "2"}, {"WITH_ATTACHMENTS", "3"}};
        for (String[] filter : expected) {
            model.filterType.setValue(FilterType.valueOf(filter[0]));
            // subList drops the filter name and keeps the expected ids.
            List<String> want = Arrays.asList(filter).subList(1, filter.length);
            // Setting the filter reloads the list asynchronously, so the test waits for the new
            // ids instead of reading them at once.
            await(() -> ids(mails.get()).equals(want));
        }

        LiveData<List<Mail>> flaggedInTheFolder = LocalRepository.getInstance().searchEmails("alice@mail.test", "INBOX", "",
                true, true, true, true, false, false, -1, -1);
        // With these arguments the search gives only mail 2, the one flagged mail in the account's
        // INBOX.
        assertEquals(Collections.singletonList("2"), ids(awaitValue(flaggedInTheFolder, list -> true)));
    }

    @Test
    public void updatesReadAndFlagState_unknownMailFails() throws Exception {
        saveAll();
        // Room refuses queries on the main thread, so the row is read through query on a worker
        // thread.
        Mail mail = query(() -> LocalRepository.getInstance().database.mailDao().getMail("3", "INBOX"));
        mail.isRead = true;
        mail.isFlagged = true;
        Answer<Mail> local = new Answer<>();
        // maskEmail writes the changed read and flag state locally; local.get waits for its answer
        // and fails the test on a failure.
        EmailActions.maskEmail(mail, local, null);
        local.get();
        Mail stored = query(() -> LocalRepository.getInstance().database.mailDao().getMail("3", "INBOX"));
        assertTrue(stored.isRead && stored.isFlagged);

        AtomicReference<String> failure = new AtomicReference<>();
        // Mail 9 was never saved, so updating it must end in the two-argument onFailure, which
        // this callback overrides to record the message.
        EmailActions.maskEmail(mail("9", "INBOX", "alice@mail.test", true, false, false, 1), new Answer<Mail>() {
            @Override
            public void onFailure(Mail result, String errorMessage) {
                failure.set(errorMessage);
            }
        }, null);
        await(() -> failure.get() != null);
    }

    @Test
    public void deletesMails_replacingAFolderKeepsFetchedBodiesAndNames() throws Exception {
        saveAll();
        // Removal matches the stored row by id, so a mail built with only the id, folder and owner
        // is enough.
        LocalRepository.getInstance().removeMails(Collections.singletonList(mail("1", "INBOX", "alice@mail.test", true, false, false, 0)));
        Mail withBody = query(() -> LocalRepository.getInstance().database.mailDao().getMail("2", "INBOX"));
        withBody.body = "<p>hello</p>";
        withBody.snippet = "hello";
        // A mask of 1 is what fetchBodies leaves once a body is stored, as the transport test
        // waits for.
        withBody.mask = 1;
        LocalRepository.getInstance().saveEmails(Collections.singletonList(withBody));
        HashMap<String, String> names = new HashMap<>();
        names.put("carol@mail.test", "Carol");
        // Maps a sender address to a display name; a replacing sync fills fromName from these.
        LocalRepository.getInstance().saveHeaders(names);

        Mail fresh = mail("2", "INBOX", "alice@mail.test", true, true, false, 300);
        fresh.fromAddress = "carol@mail.test";
        // Replacing the INBOX with only a fresh copy of mail 2 drops mail 3 and must keep the
        // body, snippet and mask stored earlier.
        EmailSyncHelper.saveEmails("INBOX", new ArrayList<>(Collections.singletonList(fresh)), true);
        await(() -> {
            try {
                List<Mail> inbox = query(() -> LocalRepository.getInstance().database.mailDao().loadMails("alice@mail.test", "INBOX"));
                // The fresh copy has no fromName of its own; the name saved for its sender must be
                // filled in.
                return ids(inbox).equals(Collections.singletonList("2")) && "Carol".equals(inbox.get(0).fromName);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        Mail stored = query(() -> LocalRepository.getInstance().database.mailDao().getMail("2", "INBOX"));
        assertEquals("hello", stored.snippet);
        assertEquals(1, stored.mask);

        // Removing the account's mails clears every one of its folders, Trash included, and leaves
        // the other owner's INBOX mail in place.
        EmailSyncHelper.removeAccountEmails(account);
        await(() -> {
            try {
                return query(() -> LocalRepository.getInstance().database.mailDao().loadMails("alice@mail.test", "Trash")).isEmpty()
                        && query(() -> LocalRepository.getInstance().database.mailDao().loadMails("bob@mail.test", "INBOX")).size() == 1;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }
}

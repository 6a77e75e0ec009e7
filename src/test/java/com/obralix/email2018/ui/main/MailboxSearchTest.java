/*
 * Drives the mailbox's search screen against an in-process GreenMail IMAP server under
 * Robolectric. setUp seeds two inbox mails, signs alice in through the repository, opens the main
 * activity, waits for the list to load, taps the search button and keeps the resulting search
 * fragment in a field. The helpers click and type act on that fragment's view and then idle the
 * main looper. showing polls until the adapter's subjects match the expected order and the refresh
 * spinner has stopped. tearDown closes the repository's store before stopping the server.
 */
package com.obralix.email2018.ui.main;

import static com.obralix.email2018.data.MailTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.obralix.email2018.data.MailTestSupport;
import com.obralix.email2018.data.MailTestSupport.Answer;
import com.obralix.email2018.data.imap.EmailRepository;
import com.obralix.email2018.data.model.Email;
import com.obralix.email2018.data.model.Mail;
import com.obralix.mail.email.emailclient.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Each job of the search, opened with the mailbox's search button, against GreenMail. */
@RunWith(RobolectricTestRunner.class)
public class MailboxSearchTest {
    private GreenMail greenMail;
    private GreenMailUser alice;
    /**
     * Sent time of the next seeded mail in milliseconds. put adds one minute before each use, so
     * each later mail is newer and the newest-first list shows mails in reverse order of seeding.
     */
    private long sentAt = 1_700_000_000_000L;
    private MainActivity activity;
    /**
     * Set at the end of setUp; every helper below dereferences it.
     */
    private SearchFragment search;

    @Before
    public void setUp() throws Exception {
        MailTestSupport.reset();
        greenMail = MailTestSupport.startServer();
        alice = greenMail.getManagers().getUserManager().getUser("alice@mail.test");
        // The extra folder gives the folder spinner a choice other than the inbox.
        greenMail.getManagers().getImapHostManager().createMailbox(alice, "Archive");
        put("INBOX", "Lunch", "carol@mail.test", "alice@mail.test", false);
        put("INBOX", "Report", "carol@mail.test", "alice@mail.test", false);
        Answer<Email> signedIn = new Answer<>();
        EmailRepository.getInstance().signIn("alice@mail.test", "secret", 4, signedIn);
        // Blocks until the sign-in callback answers, so the activity opens with an account already
        // stored.
        signedIn.get();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MailFragment list = (MailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frm_container);
        // Waiting for both mails and a stopped spinner keeps the search from opening over a list
        // that is still loading.
        await(() -> list.adapter.getItems().size() == 2 && !list.mSwipeRefresh.isRefreshing());
        activity.findViewById(R.id.btn_search).performClick();
        idle();
        // Looked up only after idling, because the click's fragment transaction runs on the main
        // looper.
        search = (SearchFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_search_container);
    }

    @After
    public void tearDown() {
        EmailRepository.getInstance().closeStore();
        greenMail.stop();
    }

    /**
     * Builds the message with JavaMail and appends it straight into the server folder. With
     * withFile the whole body is a multipart whose only part is a file named notes.txt; otherwise
     * it is plain text reading "text of" plus the subject. The given flags are set on the stored
     * copy.
     */
    private void put(String folder, String subject, String from, String to, boolean withFile, Flags.Flag... flags) throws Exception {
        MimeMessage message = new MimeMessage((Session) null);
        message.setFrom(new InternetAddress(from));
        message.setRecipient(Message.RecipientType.TO, new InternetAddress(to));
        message.setSubject(subject);
        // The increment happens before use: the first call stamps base + 60000 and the second
        // stamps base + 120000.
        message.setSentDate(new Date(sentAt += 60_000));
        MimeBodyPart file = new MimeBodyPart();
        file.setText("file content");
        file.setFileName("notes.txt");
        if (withFile) message.setContent(new MimeMultipart(file));
        else message.setText("text of " + subject);
        // Writes the headers set above into the message before it is stored.
        message.saveChanges();
        Flags set = new Flags();
        for (Flags.Flag flag : flags) set.add(flag);
        greenMail.getManagers().getImapHostManager().getFolder(alice, folder).appendMessage(message, set, new Date());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        search.getView().findViewById(id).performClick();
        idle();
    }

    private void type(String text) {
        ((EditText) search.getView().findViewById(R.id.edt_search)).setText(text);
        idle();
    }

    /**
     * Compares whole lists in order, so a missing row, an extra row or a wrong order all fail by
     * timing out in await.
     */
    private void showing(String... subjects) throws InterruptedException {
        await(() -> {
            List<String> shown = new ArrayList<>();
            for (Mail mail : search.adapter.getItems()) shown.add(mail.subject);
            return shown.equals(Arrays.asList(subjects)) && !search.mSwipeRefresh.isRefreshing();
        });
    }

    @Test
    public void searchesTheServerByEachType() throws Exception {
        put("INBOX", "Invoice May", "carol@mail.test", "alice@mail.test", false);
        put("INBOX", "Minutes", "dave@mail.test", "alice@mail.test", false);
        put("INBOX", "Offer", "carol@mail.test", "bob@mail.test", false);
        put("INBOX", "Memo", "carol@mail.test", "alice@mail.test", false);
        // Each row holds the query, the view id name of the type button and then the expected
        // subjects, newest first. Carol's "all" search matches five mails: the two from setUp plus
        // Invoice May, Offer and Memo. Minutes, which dave sent, is left out.
        String[][] searches = {{"invoice", "btn_subject", "Invoice May"}, {"dave@mail.test", "btn_from", "Minutes"},
                {"bob@mail.test", "btn_to", "Offer"}, {"carol@mail.test", "btn_all", "Memo", "Offer", "Invoice May", "Report", "Lunch"}};
        for (String[] each : searches) {
            // Resolves the button's id from its name at run time.
            click(activity.getResources().getIdentifier(each[1], "id", activity.getPackageName()));
            type(each[0]);
            click(R.id.btn_start_search);
            showing(Arrays.copyOfRange(each, 2, each.length));
        }
    }

    @Test
    public void searchesFlaggedOnlyAndWithAttachmentsInAChosenFolder() throws Exception {
        put("Archive", "Plan A", "carol@mail.test", "alice@mail.test", false);
        put("Archive", "Plan B", "carol@mail.test", "alice@mail.test", false, Flags.Flag.FLAGGED);
        put("Archive", "Plan C", "carol@mail.test", "alice@mail.test", true);
        // Opens the extra conditions, which hold the folder spinner and the checkboxes.
        click(R.id.btn_more_condition);
        Spinner folders = search.getView().findViewById(R.id.sp_folder);
        // Selects by item text, because Archive's position depends on the account's folder list.
        for (int i = 0; i < folders.getCount(); i++) {
            if ("Archive".equals(folders.getItemAtPosition(i))) folders.setSelection(i);
        }
        idle();
        // Confirms that the spinner choice reached the search view before the search runs.
        assertEquals("Archive", search.searchView.getFolder());
        type("plan");
        click(R.id.cb_flagged);
        click(R.id.btn_start_search);
        // All three Archive mails match "plan"; only Plan B is flagged.
        showing("Plan B");
        // The second click clears the flagged box, so the next search filters on attachments alone
        // and returns only Plan C.
        click(R.id.cb_flagged);
        click(R.id.cb_attachments);
        click(R.id.btn_start_search);
        showing("Plan C");
    }

    @Test
    public void typingNarrowsTheListAndAnEmptySearchAsksForText() throws Exception {
        // With empty text, the start button must only show the toast and must not start a refresh.
        click(R.id.btn_start_search);
        assertEquals("Please enter text to search for", ShadowToast.getTextOfLatestToast());
        assertFalse(search.mSwipeRefresh.isRefreshing());
        // Before any text, a chosen type lists the folder's mails.
        click(R.id.btn_subject);
        showing("Report", "Lunch");
        // Typing alone narrows the list, without pressing start again.
        type("lun");
        showing("Lunch");
        type("rep");
        showing("Report");
    }

    @Test
    public void pullToRefreshRepeatsTheSearchAndBackClosesIt() throws Exception {
        type("report");
        click(R.id.btn_start_search);
        showing("Report");
        put("INBOX", "Report June", "carol@mail.test", "alice@mail.test", false);
        // The layout keeps its listener in a private field. Reading it by reflection lets the test
        // call exactly what a pull gesture calls.
        java.lang.reflect.Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(search.mSwipeRefresh)).onRefresh();
        // The mail appended after the first search now comes first, so the refresh queried the
        // server again.
        showing("Report June", "Report");
        click(R.id.btn_back_search);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fl_search_container));
    }
}

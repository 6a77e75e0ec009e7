/*
 * Checks the mailbox screen end to end against a GreenMail server. Each test seeds mail, signs
 * accounts in through the repository, then calls open. open starts the launcher activity, catches
 * the intent it fires and builds MainActivity from that intent. Screen helpers read and drive the
 * UI (subjects, row, showing, act, filter). The server helpers read stored messages, so each
 * action is checked both on screen and on the server. Work finishes off the main thread while the
 * main looper is idled by hand, so checks poll with await, and idleFor moves the paused clock past
 * timeouts and delayed startup work.
 */
package com.obralix.email2018.ui.main;

import static com.obralix.email2018.data.MailTestSupport.await;
import static com.obralix.email2018.data.MailTestSupport.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.helper.PreferenceUtils;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.obralix.email2018.BaseApplication;
import com.obralix.email2018.data.MailTestSupport;
import com.obralix.email2018.data.MailTestSupport.Answer;
import com.obralix.email2018.data.imap.EmailRepository;
import com.obralix.email2018.data.local.AccountLocalStore;
import com.obralix.email2018.data.local.LocalRepository;
import com.obralix.email2018.data.model.Email;
import com.obralix.email2018.data.model.Mail;
import com.obralix.email2018.passcode.UnlockAppActivity;
import com.obralix.email2018.ui.compose.ComposeMailActivity;
import com.obralix.email2018.ui.customview.SnackbarHelper;
import com.obralix.email2018.ui.main.customview.FolderSelector;
import com.obralix.email2018.ui.main.folders.DraftFragment;
import com.obralix.email2018.ui.main.folders.SentFragment;
import com.obralix.email2018.ui.signin.SignInHomeActivity;
import com.obralix.email2018.ui.theme.ThemeStoreActivity;
import com.obralix.email2018.utils.AppSettings;
import com.obralix.mail.email.emailclient.R;

import io.paperdb.Paper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import unnamed.NotificationSession;

/** Each job of the mailbox, run against GreenMail through the screen as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class MailboxTest {
    private GreenMail greenMail;
    private GreenMailUser alice;
    /**
     * Sent time of the next seeded mail. put adds a minute before each use, so later mails sort
     * first in the newest-first list.
     */
    private long sentAt = 1_700_000_000_000L;

    @Before
    public void setUp() throws Exception {
        MailTestSupport.reset();
        greenMail = MailTestSupport.startServer();
        alice = greenMail.getUserManager().getUser("alice@mail.test");
        // Target folder for the move test.
        greenMail.getManagers().getImapHostManager().createMailbox(alice, "Archive");
    }

    @After
    public void tearDown() {
        // Hides any undo bar left showing and runs its callbacks before the store closes under
        // them.
        SnackbarHelper.hide();
        idle();
        EmailRepository.getInstance().closeStore();
        greenMail.stop();
    }

    private void signIn(String address) throws Exception {
        Answer<Email> answer = new Answer<>();
        EmailRepository.getInstance().signIn(address, "secret", 4, answer);
        answer.get();
    }

    /**
     * The sender is always Carol. With withFile the body is a text part plus a notes.txt part,
     * which the attachments filter matches. Flags go on the stored copy, so SEEN makes a mail
     * arrive already read.
     */
    private void put(GreenMailUser user, String folder, String subject, boolean withFile, Flags.Flag... flags) throws Exception {
        MimeMessage message = new MimeMessage((Session) null);
        message.setFrom(new InternetAddress("carol@mail.test", "Carol"));
        message.setRecipient(Message.RecipientType.TO, new InternetAddress(user.getEmail()));
        message.setSubject(subject);
        message.setSentDate(new Date(sentAt += 60_000));
        if (withFile) {
            MimeBodyPart text = new MimeBodyPart();
            text.setText("see the file");
            MimeBodyPart file = new MimeBodyPart();
            file.setText("file content");
            file.setFileName("notes.txt");
            message.setContent(new MimeMultipart(text, file));
        } else {
            message.setText("text of " + subject);
        }
        message.saveChanges();
        Flags set = new Flags();
        for (Flags.Flag flag : flags) set.add(flag);
        greenMail.getManagers().getImapHostManager().getFolder(user, folder).appendMessage(message, set, new Date());
    }

    /** The subjects of the server folder's mails that are not deleted. */
    private List<String> server(String folder) throws Exception {
        List<String> subjects = new ArrayList<>();
        // Skips messages flagged DELETED, which can remain in the folder until expunged, so a
        // moved or deleted mail counts as gone as soon as it is flagged.
        for (StoredMessage stored : greenMail.getManagers().getImapHostManager().getFolder(alice, folder).getMessages()) {
            if (!stored.isSet(Flags.Flag.DELETED)) subjects.add(stored.getMimeMessage().getSubject());
        }
        return subjects;
    }

    /**
     * Looks only in INBOX and returns the flag of the first mail with that subject. A missing
     * subject gives false.
     */
    private boolean serverFlag(String subject, Flags.Flag flag) throws Exception {
        for (StoredMessage stored : greenMail.getManagers().getImapHostManager().getFolder(alice, "INBOX").getMessages()) {
            if (subject.equals(stored.getMimeMessage().getSubject())) return stored.isSet(flag);
        }
        return false;
    }

    /** Waits for a condition on the server, which may throw while it is read. */
    private static void awaitServer(ServerCondition condition) throws InterruptedException {
        await(() -> {
            try {
                return condition.holds();
            } catch (Exception e) {
                return false;
            }
        });
    }

    /**
     * Like a plain boolean condition, but allowed to throw checked exceptions, which awaitServer
     * turns into false.
     */
    private interface ServerCondition {
        boolean holds() throws Exception;
    }

    /** Starts the app as the home screen does: the launcher hands its UI on to the mailbox. */
    private MainActivity open(Intent launch) {
        com.obralix.email.MainActivity launcher = Robolectric.buildActivity(com.obralix.email.MainActivity.class, launch).setup().get();
        // A one-element array, because the lambda can only capture effectively final locals but
        // must store the intent it finds.
        Intent[] started = new Intent[1];
        try {
            await(() -> (started[0] = shadowOf(launcher).getNextStartedActivity()) != null);
        } catch (InterruptedException e) {
            // Rethrown as an assertion error, because open declares no checked exceptions.
            throw new AssertionError(e);
        }
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
    }

    private MainActivity open() {
        return open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    private static MailFragment list(MainActivity activity) {
        return (MailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frm_container);
    }

    private static List<String> subjects(MainActivity activity) {
        List<String> subjects = new ArrayList<>();
        MailFragment list = list(activity);
        // While fragments are being swapped, the list or its adapter can be missing; this yields
        // an empty list instead of throwing inside the await.
        if (list != null && list.adapter != null) {
            for (Mail mail : list.adapter.getItems()) subjects.add(mail.subject);
        }
        return subjects;
    }

    /**
     * Also requires a selected account in the view model, so a call with no subjects means the
     * list loaded empty, not that it never started.
     */
    private static void showing(MainActivity activity, String... subjects) throws InterruptedException {
        await(() -> activity.viewModel.getSelectedEmailMediator().getValue() != null
                && subjects(activity).equals(Arrays.asList(subjects)) && !list(activity).mSwipeRefresh.isRefreshing());
    }

    private static View row(MainActivity activity, String subject) {
        RecyclerView rv = activity.findViewById(R.id.rv_mails);
        // An explicit measure and layout at a fixed size makes the recycler bind its rows, so a
        // view holder exists for the position asked for.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        // A subject not in the list gives index -1, which finds no holder and throws here.
        return rv.findViewHolderForAdapterPosition(subjects(activity).indexOf(subject)).itemView;
    }

    /** Long-presses the mail, then taps an item of the selection bar. */
    private static void act(MainActivity activity, String subject, int item) throws InterruptedException {
        Thread.sleep(600); // the helper drops a second action within 500 ms
        row(activity, subject).performLongClick();
        idle();
        // The long press must have opened the selection action mode.
        assertNotNull(activity.actionMode);
        activity.actionMode.getMenu().performIdentifierAction(item, 0);
        idle();
    }

    private static void filter(MainActivity activity, int choice) {
        activity.findViewById(R.id.btn_filter).performClick();
        idle();
        // Finds the filter dialog by its fragment tag and clicks the chosen button inside its
        // dialog view.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FilterSelectDialogFragment");
        dialog.getDialog().findViewById(choice).performClick();
        idle();
    }

    private static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails at once if the newest dialog has already been dismissed.
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(int seconds) {
        // Advances the paused main-looper clock and runs every post that falls due, such as an
        // undo bar's timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void withAnAccountTheAppOpensOnTheInbox() throws Exception {
        put(alice, "INBOX", "Lunch", false);
        put(alice, "INBOX", "Report", false);
        signIn("alice@mail.test");
        MainActivity activity = open();
        showing(activity, "Report", "Lunch");
        // The snippet arrives after the subjects, so it gets its own wait.
        await(() -> "text of Lunch".equals(list(activity).adapter.getItems().get(1).snippet)); // the preview's body is fetched
        assertEquals("Inbox", activity.toolBar.getToolBar().getTitle().toString());
        assertEquals("alice@mail.test", ((TextView) activity.findViewById(R.id.tv_account_email)).getText().toString());
        assertTrue(activity.findViewById(R.id.nav_inbox).isActivated());

        activity.findViewById(R.id.btn_compose).performClick();
        ShadowActivity.IntentForResult compose = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ComposeMailActivity.class.getName(), compose.intent.getComponent().getClassName());
        assertEquals(124, compose.requestCode);
    }

    @Test
    public void theDrawerSwitchesFoldersAndOpensTheStoreAndSettings() throws Exception {
        put(alice, "INBOX", "Lunch", false);
        put(alice, "Sent", "Minutes", false, Flags.Flag.SEEN);
        signIn("alice@mail.test");
        MainActivity activity = open();
        showing(activity, "Lunch");
        activity.findViewById(R.id.nav_sent).performClick();
        idle();
        // A drawer tap swaps in a folder-specific subclass of the list fragment.
        assertTrue(list(activity) instanceof SentFragment);
        showing(activity, "Minutes");
        assertEquals("Sent", activity.toolBar.getToolBar().getTitle().toString());
        assertTrue(activity.findViewById(R.id.nav_sent).isActivated());
        assertFalse(activity.findViewById(R.id.nav_inbox).isActivated());

        activity.findViewById(R.id.nav_theme_store).performClick();
        ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ThemeStoreActivity.class.getName(), store.intent.getComponent().getClassName());
        assertEquals(112, store.requestCode);
        activity.findViewById(R.id.nav_settings).performClick();
        assertEquals("com.obralix.email2018.ui.setting.SettingsActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void filtersShowUnreadFlaggedAndWithAttachments() throws Exception {
        // Four mails, each matching one filter: only "new" lacks SEEN, only "starred" is FLAGGED
        // and only "files" has an attachment. Expected lists are newest first.
        put(alice, "INBOX", "plain", false, Flags.Flag.SEEN);
        put(alice, "INBOX", "new", false);
        put(alice, "INBOX", "starred", false, Flags.Flag.SEEN, Flags.Flag.FLAGGED);
        put(alice, "INBOX", "files", true, Flags.Flag.SEEN);
        signIn("alice@mail.test");
        MainActivity activity = open();
        showing(activity, "files", "starred", "new", "plain");
        filter(activity, R.id.btn_unread);
        showing(activity, "new");
        filter(activity, R.id.btn_flagged);
        showing(activity, "starred");
        filter(activity, R.id.btn_attachment);
        showing(activity, "files");
        // Choosing all brings back the four mails.
        filter(activity, R.id.btn_all);
        showing(activity, "files", "starred", "new", "plain");
    }

    @Test
    public void selectedMailsAreMarkedReadUnreadAndFlagged() throws Exception {
        put(alice, "INBOX", "Lunch", false);
        signIn("alice@mail.test");
        MainActivity activity = open();
        showing(activity, "Lunch");
        // action_read toggles: this first use marks the mail read, and the second use below marks
        // it unread again.
        act(activity, "Lunch", R.id.action_read);
        assertNull(activity.actionMode);
        // Both the server's flag and the adapter's row must change before the next action.
        awaitServer(() -> serverFlag("Lunch", Flags.Flag.SEEN) && list(activity).adapter.getItems().get(0).isRead);
        act(activity, "Lunch", R.id.action_read);
        awaitServer(() -> !serverFlag("Lunch", Flags.Flag.SEEN) && !list(activity).adapter.getItems().get(0).isRead);
        act(activity, "Lunch", R.id.action_flag);
        awaitServer(() -> serverFlag("Lunch", Flags.Flag.FLAGGED) && list(activity).adapter.getItems().get(0).isFlagged);
    }

    @Test
    public void selectedMailsMoveToAFolderAndToSpam() throws Exception {
        put(alice, "INBOX", "Lunch", false);
        put(alice, "INBOX", "Offer", false);
        signIn("alice@mail.test");
        MainActivity activity = open();
        showing(activity, "Offer", "Lunch");
        act(activity, "Lunch", R.id.action_move);
        // The folder picker is found among the attached fragments by its type.
        FolderSelector selector = (FolderSelector) activity.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof FolderSelector).findFirst().get();
        Button archive = null;
        // Scans the picker's buttons by label. If no Archive button exists, archive stays null and
        // the click below throws.
        for (View button : selector.getView().findViewById(R.id.llAdd).getTouchables()) {
            if ("Archive".equals(((Button) button).getText().toString())) archive = (Button) button;
        }
        archive.performClick();
        idle();
        // The list drops Lunch at once, before anything reaches the server.
        showing(activity, "Offer");
        idleFor(5); // the undo bar times out, and the server move follows
        // After the timeout, the server's Archive holds exactly Lunch.
        awaitServer(() -> server("Archive").equals(Collections.singletonList("Lunch")));

        // The spam action asks for confirmation first; after it, Spam must hold Offer and the
        // inbox must be empty.
        act(activity, "Offer", R.id.action_unlike);
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        showing(activity);
        awaitServer(() -> server("Spam").equals(Collections.singletonList("Offer")) && server("INBOX").isEmpty());
    }

    @Test
    public void deletedMailsComeBackWithUndoElseGoToTheTrash() throws Exception {
        put(alice, "INBOX", "Lunch", false);
        signIn("alice@mail.test");
        MainActivity activity = open();
        showing(activity, "Lunch");
        act(activity, "Lunch", R.id.action_delete);
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        showing(activity);
        // Tapping the undo bar's action restores the mail. The server inbox still holds it,
        // because the delete had not reached the server yet.
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        idle();
        showing(activity, "Lunch");
        assertEquals(Collections.singletonList("Lunch"), server("INBOX"));

        act(activity, "Lunch", R.id.action_delete);
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // This time no undo is tapped; once five seconds pass, the mail moves to the server's
        // Trash.
        idleFor(5);
        showing(activity);
        awaitServer(() -> server("Trash").equals(Collections.singletonList("Lunch")) && server("INBOX").isEmpty());
    }

    @Test
    public void pullToRefreshAndLeavingTheSearchBringNewMail() throws Exception {
        put(alice, "INBOX", "Lunch", false);
        signIn("alice@mail.test");
        MainActivity activity = open();
        showing(activity, "Lunch");
        put(alice, "INBOX", "Report", false);
        list(activity).onRefresh(); // what the refresh layout's pull calls
        showing(activity, "Report", "Lunch");

        put(alice, "Sent", "Minutes", false);
        activity.findViewById(R.id.btn_search).performClick();
        idle();
        activity.onBackPressed(); // every folder syncs
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fl_search_container));
        await(() -> {
            try {
                // Checks the local database rather than the screen: the Sent mail seeded after the
                // first sync must now be stored locally.
                return query(() -> LocalRepository.getInstance().database.mailDao().loadMails("alice@mail.test", "Sent")).size() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void withNoAccountSignInIsAskedForAndItsCancelEndsTheApp() {
        MainActivity activity = open();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SignInHomeActivity.class.getName(), signIn.intent.getComponent().getClassName());
        assertEquals(111, signIn.requestCode);
        // Cancelling the sign-in screen finishes the mailbox.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theEnabledPasscodeIsAskedFor() throws Exception {
        signIn("alice@mail.test");
        // The passcode setting is turned on before the app opens, so the unlock screen starts
        // first.
        PreferenceUtils.put(ApplicationProvider.getApplicationContext(), "ENABLE_PASSWORD", true);
        MainActivity activity = open();
        assertEquals(UnlockAppActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAtTheRootAsksToExitUnlessToldNeverToAsk() throws Exception {
        signIn("alice@mail.test");
        MainActivity activity = open();
        showing(activity);
        // Six seconds pass so the delayed startup work is done before back is pressed.
        idleFor(6);
        activity.onBackPressed();
        AlertDialog exit = (AlertDialog) latestDialog();
        ((TextView) exit.findViewById(R.id.cb_never_show_again)).performClick();
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void everyThirdLaunchOffersProWhichStaysUnbought() throws Exception {
        signIn("alice@mail.test");
        // The stored launch count is 2, so this launch is treated as a third and shows the pro
        // offer.
        Paper.book().write("COUNT_SHOW_PRO", 2);
        MainActivity activity = open();
        showing(activity);
        idleFor(6);
        // OK opens the store listing for the pro package and closes the dialog. The pro flag stays
        // false because nothing was bought.
        latestDialog().findViewById(R.id.btn_ok).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.obralix.mail.email.emailclient.pro", store.getDataString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(AppSettings.isProUser());
    }

    @Test
    public void bannerAndInterstitialComeFromTheAdsService() throws Exception {
        signIn("alice@mail.test");
        MainActivity activity = open();
        showing(activity);
        idleFor(6);
        assertTrue(activity.viewBannerAds.getChildAt(0) instanceof AdView);
        // Both fields are private and are read by reflection under their names as they stand.
        java.lang.reflect.Field ad = MainActivity.class.getDeclaredField("interstitialAd");
        java.lang.reflect.Field closed = MainActivity.class.getDeclaredField("adRewarded");
        ad.setAccessible(true);
        closed.setAccessible(true);
        assertFalse(((InterstitialAd) ad.get(activity)).isLoaded()); // shown once, at the end of the countdown
        // Expected true once the interstitial has been shown at the end of the startup countdown.
        assertTrue((Boolean) closed.get(activity));
    }

    @Test
    public void aNotificationOpensTheMailboxOnItsAccount() throws Exception {
        // A second account, with its own inbox mail, that the notification points at.
        GreenMailUser bob = greenMail.setUser("bob@mail.test", "bob@mail.test", "secret");
        put(bob, "INBOX", "For Bob", false);
        signIn("bob@mail.test");
        signIn("alice@mail.test");
        // Carries the extras a notification sets: the flag, a token that NotificationSession
        // issues for this application and the account to open.
        MainActivity activity = open(new Intent(ApplicationProvider.getApplicationContext(), com.obralix.email.MainActivity.class)
                .putExtra("from_notification", true)
                .putExtra("notif_t", NotificationSession.Companion.getCurrent().token(BaseApplication.getInstance()))
                .putExtra("mail_account_id", "bob@mail.test"));
        // The current account switches to bob, although alice signed in later.
        assertEquals("bob@mail.test", AccountLocalStore.getCurrentAccountEmail());
        showing(activity, "For Bob");
    }

    @Test
    public void aTappedDraftOpensInCompose() throws Exception {
        put(alice, "Drafts", "Plan", false, Flags.Flag.DRAFT, Flags.Flag.SEEN);
        signIn("alice@mail.test");
        MainActivity activity = open();
        showing(activity);
        activity.findViewById(R.id.nav_drafts).performClick();
        idle();
        assertTrue(list(activity) instanceof DraftFragment);
        showing(activity, "Plan");
        // Tapping a row in Drafts opens compose instead of a reader. The extras carry the draft as
        // a parcelable Mail, whose subject is checked.
        row(activity, "Plan").performClick();
        Intent compose = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComposeMailActivity.class.getName(), compose.getComponent().getClassName());
        assertTrue(compose.hasExtra("DRAFT_MAIL_PARAMS"));
        assertEquals("Plan", ((Mail) compose.getParcelableExtra("PASS_EMAIL_ID_IN_REALM")).subject);
    }
}

/*
 * Checks the mailbox screen's rules for an account whose server is never reached: which list each
 * folder type opens, which actions the selection bar offers, how delete and undo move mail in the
 * local database, and when the pro offer appears. Each test saves the account to the local store
 * and opens MainActivity through open(), which waits until the view model has picked that account.
 * Mail is written straight into the local database and read back with local() and awaitLocal().
 * Offer counts and the delete confirmation are driven through Paper keys.
 */
package com.obralix.email2018.ui.main;

import static com.obralix.email2018.data.MailTestSupport.await;
import static com.obralix.email2018.data.MailTestSupport.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.Menu;

import androidx.appcompat.view.ActionMode;

import com.obralix.email2018.common.FilterType;
import com.obralix.email2018.data.MailTestSupport;
import com.obralix.email2018.data.local.AccountLocalStore;
import com.obralix.email2018.data.local.LocalRepository;
import com.obralix.email2018.data.model.Email;
import com.obralix.email2018.data.model.Mail;
import com.obralix.email2018.data.model.MailFolder;
import com.obralix.email2018.ui.main.actions.ActionWithMailHelper;
import com.obralix.email2018.ui.main.actions.MainActionModeCallback;
import com.obralix.email2018.ui.main.folders.AllUnreadFragment;
import com.obralix.email2018.ui.main.folders.DraftFragment;
import com.obralix.email2018.ui.main.folders.InboxFragment;
import com.obralix.email2018.ui.main.folders.SentFragment;
import com.obralix.email2018.ui.main.folders.SpamFragment;
import com.obralix.email2018.ui.main.folders.StarredFragment;
import com.obralix.email2018.ui.main.folders.TrashFragment;
import com.obralix.mail.email.emailclient.R;

import io.paperdb.Paper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The rules the mailbox's jobs rest on, with an account whose server is not reached. */
@RunWith(RobolectricTestRunner.class)
public class MailboxRulesTest {
    private Email account;

    @Before
    public void setUp() throws Exception {
        MailTestSupport.reset();
        account = new Email();
        account.setEmail("alice@mail.test");
        account.imapHost = "localhost";
        account.imapPort = 1;
        // INBOX has folder type 1 and Trash type 5; the folder-type test opens InboxFragment for 1
        // and TrashFragment for 5.
        account.folders = new ArrayList<>(Arrays.asList(new MailFolder("INBOX", "INBOX", account.getAccountId(), "INBOX", "/", 1),
                new MailFolder("Trash", "Trash", account.getAccountId(), "Trash", "/", 5)));
        // MainActivity reads this saved account when it opens.
        AccountLocalStore.saveAccount(account);
    }

    /** Opens the mailbox once its account has come from the local store. */
    private static MainActivity open() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Returns only once the view model's selected account has a value, so callers never act
        // before it exists.
        await(() -> activity.viewModel.getSelectedEmailMediator().getValue() != null);
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MailFragment list(MainActivity activity) {
        // The list shown is whatever fragment currently sits in the frm_container slot.
        return (MailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frm_container);
    }

    @Test
    public void eachFolderTypeOpensItsListAndAnAccountUpdateKeepsIt() throws Exception {
        MainActivity activity = open();
        assertTrue(list(activity) instanceof InboxFragment);
        // Index type - 1 gives the expected list; types 7 and 8 both open AllUnreadFragment.
        List<Class<?>> lists = Arrays.asList(InboxFragment.class, SentFragment.class, DraftFragment.class, StarredFragment.class,
                SpamFragment.class, TrashFragment.class, AllUnreadFragment.class, AllUnreadFragment.class);
        for (int type = 1; type <= 8; type++) {
            activity.switchMailFolder(new MailFolder("INBOX", "Folder " + type, account.getAccountId(), "INBOX", null, type));
            idle();
            assertSame(lists.get(type - 1), list(activity).getClass());
            // The title is the folder's name, not its type.
            assertEquals("Folder " + type, activity.getTitle().toString());
        }
        activity.switchMailFolder(new MailFolder("INBOX", "Starred", account.getAccountId(), "INBOX", null, 4));
        idle();
        // Type 4 opens a list filtered to flagged mail, and type 7 one filtered to unread mail.
        assertEquals(FilterType.FLAGGED, list(activity).getFilterType());
        activity.switchMailFolder(new MailFolder("INBOX", "All unread", account.getAccountId(), "INBOX", null, 7));
        idle();
        assertEquals(FilterType.UN_READ, list(activity).getFilterType());
        AccountLocalStore.saveAccount(account); // the stored account changes: the list stays
        MailFragment unread = list(activity);
        Thread.sleep(200);
        idle();
        // Re-saving the account must not replace the shown fragment; the same instance is still
        // there after the sleep and idle.
        assertSame(unread, list(activity));
    }

    @Test
    public void theSelectionBarOffersEachFolderTypeItsActions() throws Exception {
        MainActivity activity = open();
        // The order in which visible items are tapped, which fixes the order of the recorded
        // codes.
        int[] items = {R.id.action_read, R.id.action_delete, R.id.action_move, R.id.action_unlike, R.id.action_flag};
        // One code list per folder type from 1 to 7; types 4 and 6 show a single visible item,
        // which reports 3.
        List<List<Integer>> expected = Arrays.asList(Arrays.asList(1, 5, 2, 4, 3), Arrays.asList(1, 5, 2, 3),
                Arrays.asList(1, 5, 2, 4, 3), Collections.singletonList(3), Arrays.asList(1, 5, 2, 4, 3),
                Collections.singletonList(3), Arrays.asList(1, 5, 2, 4, 3));
        for (int type = 1; type <= 7; type++) {
            List<Integer> codes = new ArrayList<>();
            ActionMode mode = activity.startSupportActionMode(new MainActionModeCallback(type, false, true,
                    new MainActionModeCallback.ActionModeListener() {
                        @Override
                        public void onClosed() {
                        }

                        @Override
                        public void onActionSelected(int actionType) {
                            codes.add(actionType);
                        }
                    }));
            Menu menu = mode.getMenu();
            for (int item : items) {
                // Only visible items are tapped, so each list's length is the number of items the
                // folder type shows.
                if (menu.findItem(item).isVisible()) menu.performIdentifierAction(item, 0);
            }
            assertEquals("folder type " + type, expected.get(type - 1), codes);
            // The mode is closed before the next folder type starts a new one.
            mode.finish();
        }
    }

    private static Mail stored(String id, String folder, int folderType) {
        Mail mail = new Mail(id);
        mail.uid = id;
        mail.folderName = folder;
        mail.folderType = folderType;
        mail.accountEmail = "alice@mail.test";
        return mail;
    }

    private static List<String> local(String folder) throws Exception {
        List<String> ids = new ArrayList<>();
        for (Mail mail : query(() -> LocalRepository.getInstance().database.mailDao().loadMails("alice@mail.test", folder))) {
            ids.add(mail.id);
        }
        return ids;
    }

    private static void awaitLocal(String folder, String... ids) throws InterruptedException {
        await(() -> {
            try {
                List<String> now = local(folder);
                Collections.sort(now);
                // The current ids are sorted but the expected ones are not, so callers must pass
                // ids in ascending order.
                return now.equals(Arrays.asList(ids));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void deleteMovesToTheTrashOrRemovesInIt_andUndoRestores() throws Exception {
        MainActivity activity = open();
        // Skips the delete confirmation so the action runs at once.
        Paper.book().write("KEY_DONT_ASK_CONFIRM_DELETE", true);
        LocalRepository.getInstance().saveEmails(Arrays.asList(stored("1", "INBOX", 1), stored("2", "Trash", 5)));
        awaitLocal("INBOX", "1");
        List<Mail> fromInbox = Collections.singletonList(stored("1", "INBOX", 1));
        Thread.sleep(600);
        // Code 5 is what the delete item reports in the selection-bar test; from the inbox it
        // moves the mail to Trash.
        ActionWithMailHelper.performAction(activity, activity.getSupportFragmentManager(), activity.findViewById(R.id.frm_container), 5,
                fromInbox, new ActionWithMailHelper.ActionCallback() { });
        awaitLocal("Trash", "1", "2");
        assertTrue(local("INBOX").isEmpty());
        idle();
        // The snackbar's undo puts the mail back in the inbox.
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        awaitLocal("INBOX", "1");

        Thread.sleep(600);
        // Deleting from Trash removes the mail from the database instead of moving it.
        ActionWithMailHelper.performAction(activity, activity.getSupportFragmentManager(), activity.findViewById(R.id.frm_container), 5,
                Collections.singletonList(stored("2", "Trash", 5)), new ActionWithMailHelper.ActionCallback() { });
        awaitLocal("Trash", "1");
        idle();
        // Undo restores the mail that was removed from Trash.
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        awaitLocal("Trash", "1", "2");
    }

    @Test
    public void proIsOfferedOnEveryThirdLaunchUntilDeclinedForGood() throws Exception {
        List<Boolean> offered = new ArrayList<>();
        for (int launch = 1; launch <= 4; launch++) {
            // Reset so each launch sees only its own dialog.
            ShadowDialog.reset();
            open();
            // Six seconds of main-looper time so a delayed offer has time to show.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The offer is recognised by its no button.
            offered.add(dialog != null && dialog.findViewById(R.id.btn_no) != null);
            // Later on the third launch leaves the count at 1.
            if (launch == 3) dialog.findViewById(R.id.btn_later).performClick();
        }
        // Of four launches, only the third offers pro.
        assertEquals(Arrays.asList(false, false, true, false), offered);
        assertEquals(1, (int) Paper.book().read("COUNT_SHOW_PRO", 0));
        // A count of 2 makes the next launch offer again, as the third launch did.
        Paper.book().write("COUNT_SHOW_PRO", 2);
        open();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // No declines the offer for good.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
        Paper.book().write("COUNT_SHOW_PRO", 2);
        ShadowDialog.reset();
        open();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Even with the count at 2 again, no offer appears after it was declined.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_no) != null);
    }
}

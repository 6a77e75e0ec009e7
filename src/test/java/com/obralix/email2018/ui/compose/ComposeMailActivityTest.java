/*
 * Drives the compose screen end to end under Robolectric against a local GreenMail server, with a
 * signed-in account created fresh for each test. Each test builds ComposeMailActivity from an
 * intent, fills its views through the small helpers, sends or backs out, then reads the result
 * from the server's mailboxes, the local database, Paper storage or the MailEvents collected from
 * EventBus. The main looper is idled after each UI step so posted work runs before assertions.
 * OtherAppFiles stands in for a foreign content provider, so attachments can arrive as URIs with
 * no file path.
 */
package com.obralix.email2018.ui.compose;

import static com.obralix.email2018.data.MailTestSupport.await;
import static com.obralix.email2018.data.MailTestSupport.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.obralix.email2018.BaseApplication;
import com.obralix.email2018.data.MailTestSupport;
import com.obralix.email2018.data.MailTestSupport.Answer;
import com.obralix.email2018.data.imap.EmailRepository;
import com.obralix.email2018.data.local.LocalRepository;
import com.obralix.email2018.data.model.Email;
import com.obralix.email2018.data.model.EmailHeader;
import com.obralix.email2018.data.model.Mail;
import com.obralix.email2018.ui.base.MailEvent;
import com.obralix.email2018.ui.compose.contact.ContactActivity;
import com.obralix.email2018.ui.compose.customview.InputMoreMailsView;
import com.obralix.email2018.ui.detail.attachment.DownloadAttachmentActivity;
import com.obralix.email2018.utils.SendTimeUtils;
import com.obralix.mail.email.emailclient.R;

import io.paperdb.Paper;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The compose screen's jobs, through ComposeMailActivity as the app starts it, against GreenMail. */
@RunWith(RobolectricTestRunner.class)
public class ComposeMailActivityTest {
    private BaseApplication app;
    private GreenMail greenMail;
    private GreenMailUser alice;
    /**
     * Filled by onMailEvent; copy-on-write because EventBus can post on a background thread while
     * the test thread reads the list.
     */
    private final List<MailEvent> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = BaseApplication.getInstance();
        // Clears shared state left by the previous test before a new server starts.
        MailTestSupport.reset();
        greenMail = MailTestSupport.startServer();
        alice = greenMail.getManagers().getUserManager().getUserByEmail("alice@mail.test");
        Answer<Email> signedIn = new Answer<>();
        // Blocks on the Answer so every test begins with the account already signed in.
        EmailRepository.getInstance().signIn("alice@mail.test", "secret", 4, signedIn);
        signedIn.get();
        // Granted up front so attaching from external storage does not stop at a permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers the fake provider under the authority that OtherAppFiles.share builds its URIs
        // with.
        Robolectric.setupContentProvider(OtherAppFiles.class, "com.example.files");
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Runs work still posted to the main looper before the subscriber and the server go away.
        idle();
        EventBus.getDefault().unregister(this);
        // Undoes the TestScheduler hook that the autosave test installs, so later tests get real
        // computation timers.
        RxJavaPlugins.reset();
        // Closes the mail store before stopping the server it is connected to.
        EmailRepository.getInstance().closeStore();
        greenMail.stop();
    }

    @Subscribe
    public void onMailEvent(MailEvent event) {
        events.add(event);
    }

    /** Another app's files: content URIs with a name and no file path. */
    public static class OtherAppFiles extends ContentProvider {
        static File folder() {
            return new File(BaseApplication.getInstance().getCacheDir(), "other-app");
        }

        static Uri share(String name, String content) throws Exception {
            folder().mkdirs();
            Files.write(new File(folder(), name).toPath(), content.getBytes(StandardCharsets.UTF_8));
            return Uri.parse("content://com.example.files/" + name);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Answers only a display-name query, with the URI's last segment; any other projection
            // gets an empty cursor, so the URI never yields a file path.
            if (OpenableColumns.DISPLAY_NAME.equals(projection[0])) cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Serves the bytes of the file named by the URI's last segment from folder(), opened
            // read-only.
            return ParcelFileDescriptor.open(new File(folder(), uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void idle() {
        // Runs every task already due on the main looper without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen as the mailbox's compose button opens it, or with the given intent. */
    private ComposeMailActivity compose(Intent intent) {
        // setup() takes the activity through create, start and resume; the idle then lets its
        // posted work finish.
        ComposeMailActivity activity = Robolectric.buildActivity(ComposeMailActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private Intent newMail() {
        return new Intent(app, ComposeMailActivity.class);
    }

    /**
     * The text field is the second child of the view's first child group; that path is the only
     * place this test reaches it.
     */
    private static void type(InputMoreMailsView view, String text) {
        ((EditText) ((ViewGroup) view.getChildAt(0)).getChildAt(1)).setText(text);
    }

    private static List<String> addresses(InputMoreMailsView view) {
        List<String> addresses = new ArrayList<>();
        for (EmailHeader header : view.getListContact()) addresses.add(header.address);
        return addresses;
    }

    private static void write(ComposeMailActivity compose, String to, String subject, String body) {
        type(compose.inputToMailsView, to);
        compose.edtSubject.setText(subject);
        compose.edtComposeMail.setText(body);
    }

    private static void send(ComposeMailActivity compose) {
        // The same menu item the toolbar's send button fires.
        shadowOf(compose).clickMenuItem(R.id.action_send);
        idle();
    }

    /** Taps the clip, then a source in the attach dialog; answers the picker the screen started. */
    private static Intent pick(ComposeMailActivity compose, int source) {
        // The clip opens the attach dialog; source is a list position in it, where 2 starts the
        // file manager and 3 a chooser, going by the tests.
        compose.findViewById(R.id.img_clip).performClick();
        idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, source, source);
        idle();
        // The picker is started for a result, so the caller must answer it with receiveResult on
        // that same intent.
        return shadowOf(compose).getNextStartedActivityForResult().intent;
    }

    private static List<String> attachmentNames(ComposeMailActivity compose) {
        RecyclerView list = compose.rvAttachFiles;
        // Without an explicit measure and layout the RecyclerView creates no child views and
        // getChildCount stays 0; the 2000 by 200 box bounds how many rows exist.
        list.measure(0, 0);
        list.layout(0, 0, 2000, 200);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Keeps the text before the first " (", so anything the row adds after the name in
            // parentheses is dropped; a name without " (" comes back whole.
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_attach_name)).getText().toString().split(" \\(")[0]);
        }
        return names;
    }

    /** The first mail in the address's inbox, once one has arrived. */
    private MimeMessage received(String address) throws Exception {
        // A one-element array lets the lambda hand the message out, since captured locals must be
        // effectively final.
        MimeMessage[] inbox = new MimeMessage[1];
        await(() -> {
            try {
                GreenMailUser user = greenMail.getManagers().getUserManager().getUserByEmail(address);
                // The recipient's user may not exist yet, so null counts as nothing arrived.
                if (user == null) return false;
                greenMail.getManagers().getImapHostManager().getInbox(user).getMessages().stream().findFirst()
                        .ifPresent(stored -> inbox[0] = stored.getMimeMessage());
                return inbox[0] != null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        return inbox[0];
    }

    private MimeMessage[] drafts() {
        try {
            return greenMail.getManagers().getImapHostManager().getFolder(alice, "Drafts").getMessages().stream()
                    .map(stored -> stored.getMimeMessage()).toArray(MimeMessage[]::new);
        } catch (java.util.ConcurrentModificationException | NullPointerException e) {
            return drafts(); // the server changed the folder while it was read
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String text(MimeMessage message) throws Exception {
        // Assumes the first part of the multipart is the text body, which also carries the
        // signature.
        return (String) ((Multipart) message.getContent()).getBodyPart(0).getContent();
    }

    private static String addressList(javax.mail.Address[] addresses) {
        List<String> list = new ArrayList<>();
        for (javax.mail.Address address : addresses) list.add(((InternetAddress) address).getAddress());
        // Joins bare addresses in header order with commas and no spaces, so the result can be
        // compared with a literal.
        return String.join(",", list);
    }

    @Test
    public void sendsToToCcAndBcc_withSubjectBodyAndSignature_tellsTheMailbox_andKeepsTheRecipientsAsContacts() throws Exception {
        ComposeMailActivity compose = compose(newMail());
        // Two To addresses separated by a comma and a space must come out as two recipients.
        write(compose, "bob@mail.test, carol@mail.test", "Lunch", "At noon");
        type(compose.inputCcMailsView, "dave@mail.test");
        type(compose.inputBccMailsView, "erin@mail.test");
        send(compose);

        assertTrue(compose.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(compose).getResultCode());
        assertTrue(SendTimeUtils.lastSendFromList > 0);
        // Each of the four recipients, including the Bcc one, gets its own delivered copy.
        for (String address : new String[]{"bob@mail.test", "carol@mail.test", "dave@mail.test", "erin@mail.test"}) {
            MimeMessage received = received(address);
            assertEquals("Lunch", received.getSubject());
            assertEquals("bob@mail.test,carol@mail.test", addressList(received.getRecipients(Message.RecipientType.TO)));
            assertEquals("dave@mail.test", addressList(received.getRecipients(Message.RecipientType.CC)));
            // The Bcc header is absent from every delivered copy, even the one the Bcc recipient
            // received.
            assertEquals(null, received.getRecipients(Message.RecipientType.BCC));
            assertTrue(text(received).contains("At noon"));
            // The text body carries the body plus the app's default signature link.
            assertTrue(text(received).contains("Sent from <a href=https://play.google.com/store/apps/details?id=com.obralix.mail.email.emailclient>Obralix.Mail</a> for Android"));
        }
        await(() -> !events.isEmpty());
        // The first event the mailbox gets is a successful send event.
        assertEquals(SendTimeUtils.SEND_MAIL_EVENT, events.get(0).type);
        assertTrue(events.get(0).success);

        // All four recipients end up in the contacts stored under KEY_EMAIL_HEADERS.
        await(() -> Paper.book().read("KEY_EMAIL_HEADERS", new HashMap<>()).size() == 4);
        ComposeMailActivity next = compose(newMail());
        ((ViewGroup) next.inputCcMailsView.getChildAt(0)).getChildAt(0).performClick();
        // Tapping the first child of the Cc row starts the contact picker for a result.
        Intent contactsIntent = shadowOf(next).getNextStartedActivityForResult().intent;
        ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class, contactsIntent).setup().get();
        // The picker's list is the first child of its content view.
        ListView list = (ListView) ((ViewGroup) contacts.findViewById(android.R.id.content)).getChildAt(0);
        await(() -> list.getAdapter() != null);
        assertEquals(4, list.getAdapter().getCount());
        // Picks position 1, the contact that the final assertion expects in Cc.
        list.performItemClick(null, 1, 1);
        // Robolectric does not route results between separately built activities, so the picker's
        // result intent is handed back by hand.
        shadowOf(next).receiveResult(contactsIntent, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());
        assertEquals(Collections.singletonList("carol@mail.test"), addresses(next.inputCcMailsView));
    }

    @Test
    public void refusesABadAddress_noRecipient_andAttachmentsOverTheLimit_andAsksBeforeAnEmptySubjectOrBody() throws Exception {
        ComposeMailActivity compose = compose(newMail());
        // An address with no domain is rejected with a toast before anything is sent.
        write(compose, "bob@", "Hi", "Text");
        send(compose);
        assertEquals(app.getString(R.string.msg_incorrect_mail_to), ShadowToast.getTextOfLatestToast());
        ((ViewGroup) compose.inputToMailsView.getChildAt(1)).getChildAt(0).performClick();
        // With the only To chip removed, send asks in a dialog instead of sending.
        send(compose);
        assertEquals(app.getString(R.string.msg_empty_to_address_recipient), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        type(compose.inputToMailsView, "bob@mail.test");
        File big = new File(app.getCacheDir(), "big.bin");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            // One byte over 25 MiB, the smallest size the 25 MB limit in the toast refuses.
            file.setLength(25L * 1024 * 1024 + 1);
        }
        // Hands the screen a file list under the files_select extra directly, without going
        // through the picker.
        compose.onActivityResult(106, Activity.RESULT_OK, new Intent().putExtra("files_select", new ArrayList<>(Collections.singletonList(big))));
        send(compose);
        assertEquals(app.getString(R.string.msg_over_size_attach_files) + " 25 MB", ShadowToast.getTextOfLatestToast());
        // The oversized attachment blocks sending and stays listed.
        assertFalse(compose.isFinishing());
        assertEquals(Collections.singletonList("big.bin"), attachmentNames(compose));
        compose.rvAttachFiles.getChildAt(0).findViewById(R.id.btn_remove_attach).performClick();

        compose.edtSubject.setText("");
        send(compose);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.msg_empty_subject_mail), shadowOf(dialog).getMessage());
        // Declining the empty-subject prompt leaves the screen open and the mail unsent.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(compose.isFinishing());

        compose.edtSubject.setText("Hi");
        compose.edtComposeMail.setText("");
        // The signature is cleared together with the body before the empty-body prompt is
        // expected.
        compose.edtMySignature.setText("");
        send(compose);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.msg_empty_body_mail), shadowOf(dialog).getMessage());
        // Confirming the empty-body prompt sends anyway and closes the screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(compose.isFinishing());
        assertEquals("Hi", received("bob@mail.test").getSubject());
    }

    @Test
    public void attachesAnotherAppsContentAndAFile_showsAndRemovesOne_andSendsTheOther() throws Exception {
        // A content URI whose provider gives a name but no file path.
        Uri photo = OtherAppFiles.share("photo.txt", "pixels");
        // A plain file the file manager can list from external storage.
        File notes = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        Files.write(notes.toPath(), "my notes".getBytes(StandardCharsets.UTF_8));
        ComposeMailActivity compose = compose(newMail());
        write(compose, "bob@mail.test", "Files", "Two files");

        Intent chooser = pick(compose, 3);
        // Source 3 wraps the picker in a system chooser.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser's answer carries the URI as its data.
        shadowOf(compose).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        Intent filesIntent = pick(compose, 2);
        FilesMangerActivity files = Robolectric.buildActivity(FilesMangerActivity.class, filesIntent).setup().get();
        ListView list = (ListView) ((ViewGroup) files.findViewById(android.R.id.content)).getChildAt(0);
        // Taps the row whose adapter item is exactly the file's name; rows are not in a known
        // order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).equals("notes.txt")) list.performItemClick(null, i, i);
        }
        shadowOf(compose).receiveResult(filesIntent, Activity.RESULT_OK, shadowOf(files).getResultIntent());
        // Attachments are listed in the order they were added.
        assertEquals(Arrays.asList("photo.txt", "notes.txt"), attachmentNames(compose));
        assertEquals(View.VISIBLE, compose.lnlAttachFiles.getVisibility());

        compose.rvAttachFiles.getChildAt(0).performClick();
        // The preview is started as a plain activity, not for a result.
        Intent preview = shadowOf(compose).getNextStartedActivity();
        DownloadAttachmentActivity shown = Robolectric.buildActivity(DownloadAttachmentActivity.class, preview).setup().get();
        // The preview's first text view starts with the attachment's name.
        assertTrue(((TextView) ((ViewGroup) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getText().toString().startsWith("photo.txt"));
        // Removing the first row leaves only the file-manager attachment.
        compose.rvAttachFiles.getChildAt(0).findViewById(R.id.btn_remove_attach).performClick();
        assertEquals(Collections.singletonList("notes.txt"), attachmentNames(compose));

        send(compose);
        Multipart parts = (Multipart) received("bob@mail.test").getContent();
        // Part 0 is the text body and part 1 the one attachment that remains.
        assertEquals(2, parts.getCount());
        assertEquals("notes.txt", parts.getBodyPart(1).getFileName());
        assertEquals("my notes", parts.getBodyPart(1).getContent());
    }

    @Test
    public void launcherOpensComposeWithAMailLinksAddressesSubjectAndBody() throws Exception {
        // A mailto link with cc, bcc, subject and body; the %20 must come out as a space in the
        // body field.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:bob@mail.test?cc=carol@mail.test&bcc=dave@mail.test&subject=Lunch&body=At%20noon"));
        // The link reaches compose only through the launcher, as it would from the system.
        ComposeMailActivity compose = compose(handedOn(link));
        assertEquals(Collections.singletonList("bob@mail.test"), addresses(compose.inputToMailsView));
        assertEquals(Collections.singletonList("carol@mail.test"), addresses(compose.inputCcMailsView));
        assertEquals(Collections.singletonList("dave@mail.test"), addresses(compose.inputBccMailsView));
        assertEquals("Lunch", compose.edtSubject.getText().toString());
        assertEquals("At noon", compose.edtComposeMail.getText().toString());
    }

    /** Starts the launcher with the intent, as the system does, and returns the compose screen its root UI starts (after the mailbox). */
    private static Intent handedOn(Intent intent) throws InterruptedException {
        com.obralix.email.MainActivity launcher = Robolectric.buildActivity(com.obralix.email.MainActivity.class, intent).setup().get();
        Intent[] compose = new Intent[1];
        await(() -> {
            // Each poll advances the main looper by 16 ms so delayed posts from the launcher and
            // mailbox get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Drains every intent the launcher started and keeps the compose one, whatever came
            // before it.
            for (Intent started; (started = shadowOf(launcher).getNextStartedActivity()) != null; ) {
                if (ComposeMailActivity.class.getName().equals(started.getComponent().getClassName())) compose[0] = started;
            }
            return compose[0] != null;
        });
        return compose[0];
    }

    @Test
    public void autoSavesEvery30SecondsWhenThereIsSomethingNew_thenSavesTheDraftOnBack() throws Exception {
        TestScheduler clock = new TestScheduler();
        // Routes the computation scheduler to the TestScheduler, so autosave timers move only when
        // the clock is advanced.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        ComposeMailActivity compose = compose(newMail());
        // The first 30-second tick finds nothing written, so nothing is saved.
        clock.advanceTimeBy(30, TimeUnit.SECONDS);
        idle();
        // 101 characters, one more than the saved preview keeps.
        write(compose, "bob@mail.test", "Plan", "x".repeat(101));
        compose.edtMySignature.setText("");
        // At 59 seconds the next tick, due at 60, has not fired, so nothing is saved yet.
        clock.advanceTimeBy(29, TimeUnit.SECONDS);
        idle();
        assertTrue(localDrafts().isEmpty());
        // The tick at 60 seconds finds new text and saves a local draft.
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        idle();
        await(() -> localDrafts().size() == 1);
        Mail autoSaved = localDrafts().get(0);
        assertEquals("Plan", autoSaved.subject);
        assertTrue(autoSaved.autoSave);
        // The preview holds the first 100 of the 101 characters.
        assertEquals("x".repeat(100), autoSaved.preview);
        // An autosave stays local; the server's Drafts folder is still empty.
        assertEquals(0, drafts().length);

        compose.edtComposeMail.setText("Second idea");
        // Back saves the draft and closes the screen.
        compose.onBackPressed();
        assertTrue(compose.isFinishing());
        await(() -> {
            List<Mail> local = localDrafts();
            // Done once the server holds one draft and the single local row has a uid, so the
            // local row is not doubled.
            return drafts().length == 1 && local.size() == 1 && local.get(0).uid != null;
        });
        assertEquals("Plan", drafts()[0].getSubject());
        // The draft saved on back holds the text typed after the autosave.
        assertTrue(text(drafts()[0]).contains("Second idea"));
    }

    private List<Mail> localDrafts() {
        try {
            // Checked exceptions from the database query are rethrown unchecked so the method can
            // be used inside lambdas.
            return query(() -> LocalRepository.getInstance().database.mailDao().loadMails("alice@mail.test", "Drafts"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void opensASavedDraft_andSendingItRemovesTheDraft() throws Exception {
        Mail draft = new Mail("1700000000000");
        draft.folderName = "Drafts";
        draft.subject = "Plan";
        draft.body = "<p>Draft text</p>";
        draft.toList.add(new EmailHeader("bob@mail.test"));
        Answer<Mail> saved = new Answer<>();
        // Stores the draft on the server first, so the screen must load it from there.
        EmailRepository.getInstance().saveDraft(draft, null, saved);
        saved.get();

        // These extras open the screen on the stored draft by its uid and folder.
        ComposeMailActivity compose = compose(newMail().putExtra("DRAFT_MAIL_PARAMS", true)
                .putExtra("pass_email_id", draft.uid).putExtra("pass_email_folder_name", "Drafts"));
        // Recipients arrive asynchronously, so the test waits until the To view has one.
        await(() -> !compose.inputToMailsView.isContactEmpty());
        assertEquals(Collections.singletonList("bob@mail.test"), addresses(compose.inputToMailsView));
        assertEquals("Plan", compose.edtSubject.getText().toString());
        // The stored HTML body is shown as plain text without its tags.
        assertEquals("Draft text", compose.edtComposeMail.getText().toString());

        send(compose);
        assertTrue(text(received("bob@mail.test")).contains("Draft text"));
        // Sending a draft removes it both on the server and in the local database.
        await(() -> drafts().length == 0 && localDrafts().isEmpty());
    }
}

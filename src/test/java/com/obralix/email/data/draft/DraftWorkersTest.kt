/*
 * Runs the draft save and cleanup workers end to end under Robolectric, checking what lands in a
 * GreenMail Drafts folder, what stays in the local draft queue, and the toast and notification
 * shown. Before each test a GreenMail IMAP server starts on a free port with one user, and that
 * user's account row points at the server. Each test queues a draft, either directly through queue
 * or by launching MainActivity with a share intent. It then drives the save work through the base
 * class's run helper, finding it by the unique name "draft_save_" plus the draft id. queue and
 * setPort can move the account to a closed port, which makes saves fail and be retried.
 */
package com.obralix.email.data.draft

import android.app.Notification
import android.app.NotificationManager
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.workDataOf
import com.icegreen.greenmail.store.MailFolder
import com.icegreen.greenmail.util.GreenMail
import com.icegreen.greenmail.util.ServerSetupTest
import com.obralix.email.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import unnamed.CoreMailTestApplication
import unnamed.CoreMailWorkTestBase
import unnamed.DraftData
import unnamed.DraftQueueTask
import unnamed.DraftRecipients
import unnamed.enqueue
import java.net.ServerSocket
import java.util.Date
import javax.mail.Flags
import javax.mail.Multipart
import javax.mail.Part
import javax.mail.internet.MimeMessage

/** The draft pipeline as the app runs it: a share queued by the launcher, saved and cleaned up by WorkManager's test driver against GreenMail. */
@RunWith(RobolectricTestRunner::class)
@Config(application = CoreMailTestApplication::class)
class DraftWorkersTest : CoreMailWorkTestBase() {
    /**
     * dynamicPort binds the IMAP server to a free port rather than a fixed test port, so the
     * account rows below must read the real port from greenMail.imap.port.
     */
    private val greenMail = GreenMail(ServerSetupTest.IMAP.dynamicPort())
    /**
     * A getter, so the repository is taken from the component's provider on every use rather than
     * once when the test object is built.
     */
    private val drafts get() = component.draftRepositoryProvider.get()

    @Before
    fun startServer() {
        // The server must run and hold the user before the account row is created with its port.
        greenMail.start()
        greenMail.setUser(ANN, ANN, "secret")
        // The stored credential must match the GreenMail password; the last part of the reference
        // test overwrites it with a wrong one to get a refused login.
        app.getSharedPreferences("core_mail_credentials", Context.MODE_PRIVATE).edit().putString(ANN, "secret").commit()
        account(ANN, greenMail.imap.port)
    }

    @After
    fun stopServer() = greenMail.stop()

    @Test
    fun sharedTextAndTwoFilesAreStoredInTheDraftsFolderThenLeaveTheQueue() {
        val notes = Uri.parse("content://com.example.files/docs/notes.txt")
        val photo = Uri.parse("content://com.example.files/pics/photo.png")
        // Registered streams are what the share reads for these two URIs; their text reappears
        // below as attachment contents.
        shadowOf(app.contentResolver).registerInputStream(notes, "Buy milk".byteInputStream())
        shadowOf(app.contentResolver).registerInputStream(photo, "PNG".byteInputStream())
        val own = Uri.parse("content://com.obralix.mail.email.emailclient.fileprovider/cache/own.txt")
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
            .putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayListOf(notes, photo, own, Uri.parse("file:///sdcard/b.txt")))
            .putExtra(Intent.EXTRA_SUBJECT, "Trip")
            .putExtra(Intent.EXTRA_TEXT, "See the files")
            .putExtra(Intent.EXTRA_EMAIL, arrayOf("bob@localhost"))
        // The photo also appears in the clip data, yet the expected parts list it once, so a file
        // shared twice is attached only once.
        intent.clipData = ClipData.newRawUri("photo", photo)
        // Only create() is needed: queuing the share happens while the activity is being created.
        Robolectric.buildActivity(MainActivity::class.java, intent).create()
        val queued = awaitQueued()

        // The save runs once and succeeds, so a reachable server stores the draft on the first
        // attempt.
        assertEquals(WorkInfo.State.SUCCEEDED, run(unique("draft_save_${queued.id}").id).state)
        val stored = draftsFolder().messages.single()
        assertTrue(stored.isSet(Flags.Flag.DRAFT))
        val mime = stored.mimeMessage
        // The stored Message-ID is the queued draft's own, which is what lets a later retry
        // recognise a copy it already stored.
        assertEquals(listOf(queued.messageId, "Trip", "bob@localhost"), listOf(mime.messageID, mime.subject, mime.allRecipients.single().toString()))
        // The shared text comes first as the body, then the files in the order they were shared,
        // each named by the last segment of its URI.
        assertEquals(listOf("See the files", "notes.txt:Buy milk", "photo.png:PNG"), parts(mime))
        // A stored draft leaves the local queue, unlike the failed draft in the retry test, which
        // stays behind marked failed.
        assertNull(drafts.load(queued.id))
        assertEquals("Draft saved", ShadowToast.getTextOfLatestToast())
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("bob@localhost", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }

    @Test
    fun aRetryAfterAStoredCopyFindsItAndStoresNoSecond() = runBlocking {
        // Saving against a closed port fails, so the first run asks for a retry and the work stays
        // queued.
        val draft = queue(imapPort = closedPort())
        assertEquals(1, run(unique("draft_save_${draft.id}").id).runAttemptCount)
        // The account is pointed back at the live server before the retry.
        setPort(greenMail.imap.port)
        // The copy an earlier attempt stored before its answer was lost.
        draftsFolder().appendMessage(draft.toMessage().mime, Flags(Flags.Flag.DRAFT), Date())

        assertEquals(WorkInfo.State.SUCCEEDED, run(unique("draft_save_${draft.id}").id).state)
        // The retry finds the copy by its Message-ID and stores no second one.
        assertEquals(1, draftsFolder().messages.size)
        // The save also records the draft in the local message table under the Drafts folder, with
        // the same Message-ID header.
        assertEquals(draft.messageId, db.messageFuncs.page(ANN, "Drafts", 10, 0).single().messageIdHeader)
        assertNull(drafts.load(draft.id))
    }

    @Test
    fun aFailingSaveIsRetriedThreeTimesThenMarkedFailedAndNotQueuedAgain() = runBlocking {
        val draft = queue(imapPort = closedPort())
        val work = unique("draft_save_${draft.id}").id
        // Each failing run asks for a retry and raises runAttemptCount by one: three runs give 1,
        // 2 and 3.
        assertEquals(listOf(1, 2, 3), List(3) { run(work).runAttemptCount })
        // The fourth run gives up, so the work ends FAILED instead of retrying again.
        assertEquals(WorkInfo.State.FAILED, run(work).state)
        // A draft that could not be saved stays in the repository with its failed mark, rather
        // than being removed as on success.
        assertTrue(drafts.load(draft.id)!!.failed)
        assertEquals("Draft could not be saved", ShadowToast.getTextOfLatestToast())
        // A later pass over the queue skips drafts marked failed: the unique name still holds only
        // the one failed work item.
        DraftQueueTask(component.draftQueueProvider.get()).run()
        assertEquals(1, workManager.getWorkInfosForUniqueWork("draft_save_${draft.id}").get().size)
    }

    @Test
    fun cleanupDeletesTheGivenDraftsAndKeepsOnlyTheLatestCopyOfTheKeptOne() {
        // Two drafts to delete and two copies sharing one Message-ID; the copy appended last is
        // the one the cleanup should keep.
        listOf("<old1@x>" to "Old 1", "<old2@x>" to "Old 2", "<kept@x>" to "First copy", "<kept@x>" to "Latest copy").forEach { (id, subject) ->
            draftsFolder().appendMessage(message(id, subject), Flags(Flags.Flag.DRAFT), Date())
        }
        // Input: the account, the Message-IDs to delete, and the Message-ID whose newest copy
        // alone should survive.
        val request = OneTimeWorkRequestBuilder<DraftCleanupWorker>().setInputData(
            workDataOf("account_email" to ANN, "message_ids" to arrayOf("<old1@x>", "<old2@x>"), "keep_latest_message_id" to "<kept@x>")
        ).build()
        workManager.enqueue(request).result.get()

        // A kept draft makes the cleanup look again later, for copies still on their way.
        assertEquals(1, run(request.id).runAttemptCount)
        // After the first run the deleted drafts are gone and only the last-appended copy of the
        // kept id remains.
        assertEquals(listOf("Latest copy"), draftsFolder().messages.map { it.mimeMessage.subject })
        // The second and third runs also end in a retry; only the fourth run ends in success, so a
        // kept draft means four runs in all.
        assertEquals(listOf(2, 3), List(2) { run(request.id).runAttemptCount })
        assertEquals(WorkInfo.State.SUCCEEDED, run(request.id).state)
    }

    @Test
    fun aDraftInItsHoldWindowIsPutOffToTheWindowsEndAndStoredAfterIt() = runBlocking {
        // A sendAt only 120 000 ms in the past falls inside the hold window, so the save holds off
        // instead of storing.
        val held = queue(sendAt = System.currentTimeMillis() - 120_000)
        // The held run still ends SUCCEEDED: it stores nothing and leaves the storing to a
        // follow-up work item.
        assertEquals(WorkInfo.State.SUCCEEDED, run(unique("draft_save_${held.id}").id).state)
        assertNull(draftsFolder().messages.firstOrNull())
        // The follow-up is a second work item under the same unique name; it is told apart by
        // being ENQUEUED while the first has finished.
        val next = workManager.getWorkInfosForUniqueWork("draft_save_${held.id}").get().single { it.state == WorkInfo.State.ENQUEUED }
        // The follow-up's initial delay is the time still left in the hold window, so the draft is
        // stored just after the window closes.
        assertTrue(next.initialDelayMillis in 480_000L..485_000L)

        // Moving sendAt back by a full HOLD_MS puts the window's end in the past, so the follow-up
        // can store the draft without waiting.
        drafts.save(held.copy(sendAt = System.currentTimeMillis() - DraftData.HOLD_MS))
        assertEquals(WorkInfo.State.SUCCEEDED, run(next.id).state)
        assertEquals(1, draftsFolder().messages.size)
    }

    @Test
    fun anUnknownReferenceWaitsFiveAttemptsAndARefusedLoginIsNotRetried() = runBlocking {
        // A reply whose referenced message is unknown: the save waits for that message by asking
        // for retries.
        val reply = queue(referenceId = "<unknown@x>")
        val work = unique("draft_save_${reply.id}").id
        // Five runs end in retry, and the sixth stores the draft anyway, keeping the unknown
        // reference as its In-Reply-To header.
        assertEquals(listOf(1, 2, 3, 4, 5), List(5) { run(work).runAttemptCount })
        assertEquals(WorkInfo.State.SUCCEEDED, run(work).state)
        assertEquals("<unknown@x>", draftsFolder().messages.single().mimeMessage.getHeader("In-Reply-To", null))

        // With a stored password that no longer matches, the server refuses the login.
        app.getSharedPreferences("core_mail_credentials", Context.MODE_PRIVATE).edit().putString(ANN, "wrong").commit()
        val refused = queue()
        // A refused login fails the work on its first run, with no retries.
        assertEquals(WorkInfo.State.FAILED, run(unique("draft_save_${refused.id}").id).state)
    }

    @Test
    fun aReplacingDraftTakesThePlaceOfTheDraftItReplaces() = runBlocking {
        draftsFolder().appendMessage(message("<old@x>", "Old"), Flags(Flags.Flag.DRAFT), Date())
        val draft = queue(replacedDraftId = "<old@x>")
        // Saving a draft that names a replaced draft removes that older copy from the folder.
        assertEquals(WorkInfo.State.SUCCEEDED, run(unique("draft_save_${draft.id}").id).state)
        assertEquals(listOf(draft.messageId), draftsFolder().messages.map { it.mimeMessage.messageID })
    }

    /** A draft of ANN's queued as the share queues it, its save enqueued. */
    private suspend fun queue(imapPort: Int? = null, sendAt: Long? = null, referenceId: String? = null, replacedDraftId: String? = null): DraftData {
        imapPort?.let { setPort(it) }
        // nanoTime makes each draft id, and so each "draft_save_" work name, distinct within a
        // test, even when one test queues two drafts.
        val id = "q${System.nanoTime()}"
        // A draft to one recipient, with subject "Hi", body "Text" and no attachments; the
        // reference, replaced draft and sendAt come from the arguments.
        val draft = DraftData(id, ANN, "<$id@localhost>", DraftRecipients(listOf("bob@localhost"), emptyList(), emptyList()), "Hi", "Text", emptyList(), referenceId, replacedDraftId, sendAt)
        // The draft is saved before its work is enqueued, so the worker finds it in the repository
        // when it runs.
        drafts.save(draft)
        enqueue(app, id, ANN, 0, 0L)
        return draft
    }

    /**
     * Rewrites the account row's IMAP port; workers read the port from this row, so later runs
     * connect to the new one.
     */
    private suspend fun setPort(port: Int) = db.accountFuncs.update(db.accountFuncs.findByEmail(ANN)!!.copy(imapPort = port))

    /**
     * Binds a free port and closes it at once, leaving a port where nothing listens, so
     * connections to it are refused.
     */
    private fun closedPort() = ServerSocket(0).use { it.localPort }

    /**
     * Polls up to 500 times with a 10 ms sleep, running the main looper each time, so the share's
     * queuing gets at least five seconds before the test fails.
     */
    private fun awaitQueued(): DraftData {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            // The queue file is written before the work is enqueued: wait for both.
            drafts.pending().firstOrNull()?.let {
                // The latest work item under the draft's unique name; its state is checked because
                // the queue file can appear before the work exists.
                val work = workManager.getWorkInfosForUniqueWork("draft_save_${it.id}").get().lastOrNull()
                if (work?.state == WorkInfo.State.ENQUEUED) return it
            }
            Thread.sleep(10)
        }
        error("nothing queued")
    }

    private fun draftsFolder(): MailFolder = greenMail.managers.imapHostManager.let { hosts ->
        val user = greenMail.userManager.getUser(ANN)
        // The Drafts mailbox is created on first use, since getFolder gives null when it does not
        // exist yet.
        hosts.getFolder(user, "Drafts") ?: hosts.createMailbox(user, "Drafts")
    }

    private fun message(messageId: String, subject: String) = object : MimeMessage(greenMail.imap.createSession()) {
        // MimeMessage replaces the Message-ID with a generated one when it updates its headers;
        // overriding updateMessageID keeps the given id, so two messages can share one.
        override fun updateMessageID() = setHeader("Message-ID", messageId)
    }.apply { setSubject(subject); setText("draft") }

    /** The text, then each attachment as "name:content". */
    private fun parts(mime: MimeMessage): List<String> = (mime.content as Multipart).let { multipart ->
        List(multipart.count) { multipart.getBodyPart(it) }.map { part ->
            val content = part.inputStream.reader().readText()
            // Only parts whose disposition is attachment, compared ignoring case, get the
            // "name:content" form; any other part is taken as body text.
            if (Part.ATTACHMENT.equals(part.disposition, ignoreCase = true)) "${part.fileName}:$content" else content
        }
    }

    private companion object {
        const val ANN = "ann@localhost"
    }
}

/*
 * Runs the app's start-up sync work against a GreenMail IMAP server in the same JVM and checks
 * what lands in the core mail database. Before each test, startServer creates a new server and
 * user A, saves A's password and inserts an account row that points at the server's port. sync()
 * lets the base class run one period of core_mail_sync and returns its WorkInfo. Its
 * runAttemptCount is 0 after a clean run and 1 after a retry.
 */
package unnamed

import android.content.Context
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import com.icegreen.greenmail.store.MailFolder
import com.icegreen.greenmail.util.GreenMail
import com.icegreen.greenmail.util.GreenMailUtil
import com.icegreen.greenmail.util.ServerSetupTest
import com.obralix.coremail.db.entity.CoreUidState
import com.obralix.coremail.sync.background.CoreMailSyncWorker
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.ServerSocket
import java.util.Date
import javax.mail.Flags

/** The periodic sync that the app enqueues at start, run by the test driver against a GreenMail account on localhost. */
@RunWith(RobolectricTestRunner::class)
@Config(application = CoreMailTestApplication::class)
class CoreMailSyncTest : CoreMailWorkTestBase() {
    /**
     * dynamicPort picks a free port, so tests read it back from greenMail.imap.port.
     */
    private val greenMail = GreenMail(ServerSetupTest.IMAP.dynamicPort())
    private lateinit var inbox: MailFolder

    @Before
    fun startServer() {
        greenMail.start()
        val user = greenMail.setUser(A, A, "secret")
        // Kept so tests can change flags and expunge messages on the server between syncs.
        inbox = greenMail.managers.imapHostManager.getInbox(user)
        password(A, "secret")
        // Must follow greenMail.start, since the port is only known once the server runs.
        account(A, greenMail.imap.port)
    }

    @After
    fun stopServer() = greenMail.stop()

    @Test
    fun syncFillsFoldersAndMessagesThenPicksUpNewMailAndChangedFlags() = runBlocking {
        deliver("Hello", "Lunch")
        val archive = greenMail.managers.imapHostManager.createMailbox(greenMail.userManager.getUser(A), "Archive")
        // Archive is created and filled on the server before the first sync, with its one message
        // already SEEN.
        archive.appendMessage(GreenMailUtil.createTextEmail(A, "bob@localhost", "Old", "body", greenMail.imap.serverSetup), Flags(Flags.Flag.SEEN), Date())

        assertEquals(0, sync().runAttemptCount)
        // Each folder is given as name:type:totalCount, with the inbox typed INBOX and the other
        // folder CUSTOM.
        assertEquals(listOf("INBOX:INBOX:2", "Archive:CUSTOM:1"), listOf("INBOX", "Archive").map { name ->
            db.folderFuncs.findByName(A, name)!!.let { "${it.name}:${it.type}:${it.totalCount}" }
        })
        // Messages come newest first and unseen, so Lunch, delivered last, comes before Hello.
        assertEquals(listOf("Lunch:0", "Hello:0"), mail("INBOX"))
        assertEquals(listOf("Old:1"), mail("Archive"))
        assertEquals("bob@localhost", db.messageFuncs.page(A, "Archive", 10, 0).single().fromAddr)

        deliver("News")
        // messages.first() is the oldest, Hello, so the next sync must bring over its seen bit as
        // well as the new mail. lastUidSeen 3 is the third inbox UID.
        inbox.messages.first().setFlag(Flags.Flag.SEEN, true)
        assertEquals(0, sync().runAttemptCount)
        assertEquals(listOf("News:0", "Lunch:0", "Hello:1"), mail("INBOX"))
        assertEquals(3L, db.uidStateFuncs.get(A, "INBOX")!!.lastUidSeen)
    }

    @Test
    fun anUnreachableServerRetriesAndARefusedLoginFails() = runBlocking {
        // Binding port 0 and closing the socket leaves a port where nothing listens, so the
        // connection is refused and the run is retried rather than failed.
        val closedPort = ServerSocket(0).use { it.localPort }
        account("nobody@localhost", closedPort)
        password("nobody@localhost", "secret")
        assertEquals(1, sync().runAttemptCount)

        db.accountFuncs.delete("nobody@localhost")
        password(A, "wrong")
        // Periodic work never ends FAILED, because WorkManager enqueues it again, so a one-time
        // run of the same worker is used to see the failure from A's wrong password.
        val request = OneTimeWorkRequest.from(CoreMailSyncWorker::class.java)
        workManager.enqueue(request).result.get()
        assertEquals(WorkInfo.State.FAILED, run(request.id).state)
        assertEquals("AUTH_FAILED", db.accountFuncs.findByEmail(A)!!.status)
    }

    @Test
    fun aFirstSyncTakesTheNewestWindowExpungedMailGoesAndANewUidValidityStartsOver() = runBlocking {
        // This delivers UIDs 1 to SYNC_WINDOW + 2. A first sync keeps only the newest SYNC_WINDOW
        // of them, which are 3 to SYNC_WINDOW + 2.
        deliver(*Array(SYNC_WINDOW + 2) { "m$it" })
        sync()
        assertEquals((3L..SYNC_WINDOW + 2L).toList(), db.messageFuncs.uidsForFolder(A, "INBOX"))

        // Expunging the highest UID on the server must remove that message from the store too.
        inbox.messages.last().setFlag(Flags.Flag.DELETED, true)
        inbox.expunge()
        sync()
        assertEquals((3L..SYNC_WINDOW + 1L).toList(), db.messageFuncs.uidsForFolder(A, "INBOX"))

        val state = db.uidStateFuncs.get(A, "INBOX")!!
        val id = db.messageFuncs.getByUid(A, "INBOX", 3)!!.id
        // A stored uidValidity one below the server's makes the next sync treat the folder as new.
        // The server now holds 1 to SYNC_WINDOW + 1, so the window becomes 2 to SYNC_WINDOW + 1,
        // and UID 3 comes back as a new row with a new id.
        db.uidStateFuncs.upsert(CoreUidState(A, "INBOX", state.uidValidity - 1, state.uidNext, state.lastUidSeen))
        sync()
        assertEquals((2L..SYNC_WINDOW + 1L).toList(), db.messageFuncs.uidsForFolder(A, "INBOX"))
        assertNotEquals(id, db.messageFuncs.getByUid(A, "INBOX", 3)!!.id)
    }

    private fun deliver(vararg subjects: String) = subjects.forEach {
        greenMail.userManager.getUser(A).deliver(GreenMailUtil.createTextEmail(A, "bob@localhost", it, "body", greenMail.imap.serverSetup))
    }

    /**
     * commit writes synchronously, unlike apply, so the password is stored before the work runs.
     */
    private fun password(email: String, password: String) =
        app.getSharedPreferences("core_mail_credentials", Context.MODE_PRIVATE).edit().putString(email, password).commit()

    /** One run of the app's periodic sync. */
    private fun sync() = run(unique("core_mail_sync").id)

    /** Subject and seen bit of a folder's stored messages, newest first. */
    private suspend fun mail(folder: String) = db.messageFuncs.page(A, folder, 100, 0).map { "${it.subject}:${it.flags and 1}" }

    private companion object {
        const val A = "ann@localhost"
    }
}

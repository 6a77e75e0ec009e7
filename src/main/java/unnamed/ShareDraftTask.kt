/*
 * Runs on the IO dispatcher: picks the account, copies the shared files into local draft storage,
 * saves the draft, then enqueues its save.
 */
package unnamed

import android.net.Uri
import com.obralix.email.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.UUID

/**
 * Takes what another app shared into a queued draft of the default account (the oldest ACTIVE
 * coremail account): the files are copied in while the share's grant lasts, then [DraftSaveWorker][com.obralix.email.data.draft.DraftSaveWorker]
 * stores the draft in the account's Drafts folder. With no active account nothing is queued.
 */
class ShareDraftTask(
    private val attachments: List<Uri>,
    private val subject: CharSequence?,
    private val text: CharSequence?,
    private val to: List<String>,
    private val cc: List<String>,
    private val bcc: List<String>,
    private val activity: MainActivity
) {
    suspend fun run() = withContext(Dispatchers.IO) {
        // Initialises the mail core when no instance exists yet, before the database is first used
        // below.
        if (CoreMailEchoHolder.instance == null) CoreMailEcho.init(activity)
        val account = CoreMailEcho.database().accountFuncs.listAll().firstOrNull { it.status == "ACTIVE" } ?: return@withContext
        val queue = activity.draftQueue
        val id = UUID.randomUUID().toString()
        // A file whose copy returns null is dropped; the index is each uri's original position, so
        // a skipped file leaves a gap instead of renumbering the rest.
        val files = attachments.mapIndexedNotNull { index, uri -> queue.localDrafts.copyIn(id, index, uri) }
        // For example, id abc and account me@x give <abc@x>.
        val messageId = "<$id@${account.email.substringAfter('@')}>"
        // Saved before enqueueing, so the draft exists when the worker runs.
        queue.drafts.save(DraftData(id, account.email, messageId, DraftRecipients(to, cc, bcc), subject?.toString(), text?.toString(), files))
        enqueue(activity, id, account.email, 0, 0L)
    }
}

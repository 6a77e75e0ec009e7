/*
 * Models a draft on its way to an account's server, together with the helpers that move it there.
 * DraftRepository keeps each queued DraftData as a JSON file. LocalDraftRepository and
 * AttachmentManager carry the draft's files through the draft folder into the attachment cache.
 * uploadAttachments and the resolve functions prepare the parts, and DraftData.toMessage builds
 * the MIME message. Results travel as Outcome or the smaller sealed result types, RetryPolicy
 * decides whether to try again, and ComposeNotificationNotifier reports a stored draft.
 */
package unnamed

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Log
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.gson.Gson
import com.obralix.coremail.db.entity.CoreAddress
import com.obralix.email.MainActivity
import com.obralix.mail.email.emailclient.R
import java.io.File
import java.io.IOException
import java.util.Properties
import javax.mail.AuthenticationFailedException
import javax.mail.Message
import javax.mail.Session
import javax.mail.internet.MimeBodyPart
import javax.mail.internet.MimeMessage
import javax.mail.internet.MimeMultipart

/** The addresses of a draft, as they were given (an entry may also be a group, "Team: a@x, b@y;"). */
data class DraftRecipients(val to: List<String>, val cc: List<String>, val bcc: List<String>)

/**
 * A file of a draft: [localPath] is its copy in the draft's folder, [uploadedPath] its copy in the
 * account's attachment cache once [AttachmentManager] has taken it.
 */
data class DraftAttachment(val fileName: String, val mimeType: String, val localPath: String, val uploadedPath: String? = null)

/** A draft ready for the server: the account it goes to and its MIME message. */
class DraftMessage(val accountId: String, val mime: MimeMessage)

/**
 * A queued draft; [id] is its queue id and [messageId] the Message-ID its server copy carries.
 * [sendAt], when set, starts a 10-minute hold during which the draft is not stored.
 */
data class DraftData(
    val id: String,
    val accountId: String?,
    val messageId: String,
    val recipients: DraftRecipients,
    val subject: String?,
    val body: String?,
    val attachments: List<DraftAttachment>,
    val referenceId: String? = null,
    val replacedDraftId: String? = null,
    val sendAt: Long? = null,
    val failed: Boolean = false,
) {
    /** True while the hold after [sendAt] lasts, so the save waits; a draft without [sendAt] is never held. */
    fun isDue(now: Long) = sendAt != null && now - sendAt < HOLD_MS

    /**
     * Builds a multipart message: one UTF-8 text part for the body, then one part per attachment.
     * Each attachment is read from its cached copy when it has one, else from its draft-folder
     * copy.
     */
    fun toMessage(): DraftMessage {
        val mime = object : MimeMessage(Session.getInstance(Properties())) {
            // The server copy keeps the draft's own Message-ID, by which a retry finds it.
            override fun updateMessageID() = setHeader("Message-ID", messageId)
        }
        // The account id is used as the From address.
        mime.setFrom(accountId)
        // Each list is joined with ", " into one header string, which JavaMail parses back as an
        // address list.
        mime.setRecipients(Message.RecipientType.TO, recipients.to.joinToString())
        mime.setRecipients(Message.RecipientType.CC, recipients.cc.joinToString())
        mime.setRecipients(Message.RecipientType.BCC, recipients.bcc.joinToString())
        // Non-ASCII characters in the subject are encoded as UTF-8; a null subject leaves no
        // Subject header.
        mime.setSubject(subject, "UTF-8")
        val parts = MimeMultipart()
        // A null body gives an empty text part, so the message always starts with a text part.
        parts.addBodyPart(MimeBodyPart().apply { setText(body.orEmpty(), "UTF-8") })
        for (attachment in attachments) {
            parts.addBodyPart(MimeBodyPart().apply {
                // uploadedPath takes precedence: once AttachmentManager has taken a file, the
                // cached copy is the one attached.
                attachFile(File(attachment.uploadedPath ?: attachment.localPath), attachment.mimeType, null)
                // This is set after attachFile, which names the part after the file on disk, so
                // that the part carries the draft's own file name.
                fileName = attachment.fileName
            })
        }
        mime.setContent(parts)
        // accountId must be set by now; a null one throws NullPointerException here, after the
        // message has been built.
        return DraftMessage(accountId!!, mime)
    }

    companion object {
        /**
         * Ten minutes in milliseconds. isDue holds a draft while now - sendAt is below this value.
         */
        const val HOLD_MS = 600_000L
    }
}

/** Where a queued draft stands while it is being stored: still queued, being edited, or removed. */
enum class DraftState { OPEN, EDITING, GONE }

/** The queue of drafts waiting to be stored on their account's server: one JSON file per draft in `draft_queue`. */
class DraftRepository(context: Context) {
    /**
     * A single queue folder under the app's private files, holding one file per draft named by its
     * queue id.
     */
    private val dir = File(context.filesDir, "draft_queue")
    private val gson = Gson()

    private fun file(id: String) = File(dir, "$id.json")

    fun save(draft: DraftData) {
        dir.mkdirs()
        // Writes the whole draft over its file, so a save replaces every field at once.
        file(draft.id).writeText(gson.toJson(draft))
    }

    /**
     * Gives null when no file exists for the id, so a removed draft reads as absent.
     */
    fun load(id: String): DraftData? = file(id).takeIf { it.isFile }?.let { gson.fromJson(it.readText(), DraftData::class.java) }

    fun remove(id: String) {
        file(id).delete()
    }

    /** The drafts still to store (not marked failed). */
    fun pending(): List<DraftData> = dir.listFiles().orEmpty().mapNotNull { load(it.nameWithoutExtension) }.filter { !it.failed }

    fun updateAttachment(id: String, attachment: DraftAttachment) {
        val draft = load(id) ?: return
        // Attachments are matched by localPath, which stays fixed while uploadedPath gets filled
        // in. A draft that has already been removed is left alone.
        save(draft.copy(attachments = draft.attachments.map { if (it.localPath == attachment.localPath) attachment else it }))
    }

    /**
     * Only checks whether the file exists, so it gives OPEN or GONE and never EDITING.
     */
    fun stateOf(id: String) = if (file(id).isFile) DraftState.OPEN else DraftState.GONE

    fun setFailed(id: String, failed: Boolean) {
        // A failed draft stays on disk, but pending() leaves it out, so a fresh start does not
        // re-enqueue it. Setting the flag back to false returns the draft to the queue.
        load(id)?.let { save(it.copy(failed = failed)) }
    }
}

/** The drafts' own copies of their files, one folder per queued draft under `drafts`. */
class LocalDraftRepository(private val context: Context) {
    /**
     * Each draft owns drafts/<queueId>, and its attachments go into numbered subfolders inside it.
     */
    private fun dir(queueId: String) = File(context.filesDir, "drafts/$queueId")

    /** Copies a shared file in while its grant lasts; null when it cannot be read. */
    fun copyIn(queueId: String, index: Int, uri: Uri): DraftAttachment? = try {
        val resolver = context.contentResolver
        // The name comes from the provider's display name, falling back first to the URI's last
        // segment and then to "attachment".
        val name = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { if (it.moveToFirst()) it.getString(0) else null } ?: uri.lastPathSegment ?: "attachment"
        // Another app names the file: only its last part is taken, so it stays in this folder.
        val file = File(dir(queueId), "$index/${File(name).name}")
        // The index folder keeps two files with the same name apart: drafts/q1/0/a.pdf and
        // drafts/q1/1/a.pdf.
        file.parentFile!!.mkdirs()
        // A provider that gives no stream throws here, and the catch below turns that into null.
        resolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        // The attachment is named after the file actually written, not the raw display name. An
        // unknown type becomes application/octet-stream.
        DraftAttachment(file.name, resolver.getType(uri) ?: "application/octet-stream", file.path)
    } catch (e: Exception) {
        // Only the exception's class name is logged, not the URI or the file name.
        AppLog.instance.w("Shared file not read: ${e.javaClass.simpleName}")
        null
    }

    /**
     * Gives null once the copy has been deleted, which uploadAttachments reads as an aborted
     * upload.
     */
    fun attachmentFile(attachment: DraftAttachment): File? = File(attachment.localPath).takeIf { it.isFile }

    /** The server copy ([messageId]) is not touched. */
    fun delete(queueId: String, messageId: String) {
        // Removes every file copied in for this draft, along with its numbered subfolders.
        dir(queueId).deleteRecursively()
    }
}

/** Takes a draft's files into the account's attachment cache, from which its message is built. */
class AttachmentManager(private val context: Context) {
    fun upload(accountId: String, file: File): Outcome<File> = try {
        // Mirrors the file's path below files/drafts into the cache, so files/drafts/q1/0/a.pdf
        // becomes cache/attachments/<accountId>/q1/0/a.pdf.
        val target = File(context.cacheDir, "attachments/$accountId/" + file.relativeTo(File(context.filesDir, "drafts")).path)
        // copyTo creates missing parent folders, overwrites a copy left by an earlier upload
        // attempt, and returns the target file.
        OutcomeSuccess(file.copyTo(target, overwrite = true))
    } catch (e: IOException) {
        // A source file that no longer exists also throws an IOException subclass and ends up
        // here.
        OutcomeFailure(AppError(e))
    }
}

/** What a mail call gives: its data, or the error it ended with. */
sealed interface Outcome<out T>

class OutcomeSuccess<out T>(val data: T) : Outcome<T>

/**
 * Because Outcome is covariant, Outcome<Nothing> lets this one failure type stand in for any
 * Outcome<T>.
 */
class OutcomeFailure(val error: AppError) : Outcome<Nothing>

/**
 * Keeps the exception that ended a call as its cause; rootCause walks down the chain to it.
 */
open class AppError(cause: Throwable? = null) : Exception(cause)

/**
 * An error without a cause, used when no account matches an id.
 */
class GenericAppError : AppError()

/** The innermost cause, or the error itself when it has none. */
fun AppError.rootCause(): Any = generateSequence<Throwable>(this) { it.cause }.last()

object AppLog {
    // Returns the object itself, so callers write AppLog.instance.w(...).
    val instance get() = this

    fun w(message: String) {
        // Every message goes to logcat at warning level under the tag "Email".
        Log.w("Email", message)
    }
}

/**
 * The end state of uploadAttachments: every file taken, a file missing, or an upload error.
 */
sealed interface UploadResult

object UploadCompleted : UploadResult

/** A file was gone before it was taken. */
object UploadAborted : UploadResult

class UploadFailed(val error: AppError) : UploadResult

sealed interface ReferenceResult

/**
 * A null id means the draft answers no message and can be stored as it is.
 */
class ReferenceFound(val id: String?) : ReferenceResult

/**
 * The message being answered is not in the stored mail yet, so the draft waits.
 */
object ReferenceNotFound : ReferenceResult

/** A failed save is tried again while fewer than [MAX_RETRIES] retries were made, unless the server refused the login. */
object RetryPolicy {
    const val MAX_RETRIES = 3

    /**
     * With MAX_RETRIES at 3, attempts 0, 1 and 2 are retried and attempt 3 is not. An
     * AuthenticationFailedException anywhere down the cause chain stops retries at once.
     */
    fun shouldRetry(error: AppError, attempt: Int) = attempt < MAX_RETRIES && error.rootCause() !is AuthenticationFailedException

    /**
     * Attachment uploads are retried by count alone, whatever the error.
     */
    fun shouldRetryAttachment(error: AppError, attempt: Int) = attempt < MAX_RETRIES
}

/** Each file not yet taken goes to [upload], and what it became to [update]. The recipients do not change how a file is taken. */
suspend fun uploadAttachments(
    attachments: List<DraftAttachment>,
    recipients: DraftRecipients,
    fileFor: suspend (DraftAttachment) -> File?,
    upload: suspend (File) -> Outcome<File>,
    update: suspend (DraftAttachment) -> Unit,
): UploadResult {
    // Files already taken are skipped, so a rerun after a failure uploads only the rest.
    for (attachment in attachments.filter { it.uploadedPath == null }) {
        // A missing file stops the loop, while files taken before it keep their uploadedPath.
        val file = fileFor(attachment) ?: return UploadAborted
        // Each success is passed to update straight away, so the progress survives a later
        // failure. The first failure ends the loop and returns its error.
        when (val uploaded = upload(file)) {
            is OutcomeSuccess -> update(attachment.copy(uploadedPath = uploaded.data.path))
            is OutcomeFailure -> return UploadFailed(uploaded.error)
        }
    }
    // This is also the result for a draft with no files left to take.
    return UploadCompleted
}

/** A draft that answers no message has nothing to resolve; one that does waits until [lookup] knows that message. */
suspend fun resolveReferenceId(recipients: DraftRecipients, refId: String?, lookup: suspend (String) -> String?): ReferenceResult =
    if (refId == null) ReferenceFound(null) else lookup(refId)?.let(::ReferenceFound) ?: ReferenceNotFound

class ResolvedRecipients(val recipients: List<String>)

/** Every address, a group's members in its place, as the account's contacts name it ("Ann <ann@x>"). [refId] does not change them. */
suspend fun resolveRecipients(
    recipients: DraftRecipients,
    refId: String?,
    lookupContact: suspend (String) -> CoreAddress?,
    lookupGroup: suspend (String) -> List<String>?,
): ResolvedRecipients {
    /**
     * Groups are expanded in place: to ["Team: a@x, b@y;"] with cc ["c@z"] gives a@x, b@y, c@z.
     * The order is To, then Cc, then Bcc, and duplicates are kept.
     */
    val addresses = (recipients.to + recipients.cc + recipients.bcc).flatMap { lookupGroup(it) ?: listOf(it) }
    /**
     * An address with no matching contact stays as it was given.
     */
    return ResolvedRecipients(addresses.map { lookupContact(it)?.formatted() ?: it })
}

/**
 * Being inline lets the action suspend when the caller is a suspend function.
 */
inline fun forEachMessage(messages: List<StoredMessage>, action: (StoredMessage) -> Unit) = messages.forEach(action)

/** Tells the user a draft was stored; tapping it opens the account's mailbox. */
object ComposeNotificationNotifier {
    // A single low-importance channel holds every draft notification.
    private const val CHANNEL = "drafts"

    /** A replacing draft's notification ([messageId]) takes the place of the one before it. */
    fun show(context: Context, accountId: String?, recipients: List<String>, messageId: String?) {
        val manager = NotificationManagerCompat.from(context)
        // Creating the channel on every call does no harm: an existing channel keeps its user
        // settings, and only its name is updated.
        manager.createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL, NotificationManagerCompat.IMPORTANCE_LOW)
                .setName(context.getString(R.string.compose_drafts_channel)).build()
        )
        // The intent marks that it came from a notification and carries the account whose mailbox
        // should open.
        val open = Intent(context, MainActivity::class.java)
            .putExtra("from_notification", true)
            .putExtra("notif_t", NotificationSession.current.token(context))
            .putExtra("mail_account_id", accountId)
        // The PendingIntent's request code is accountId.hashCode(), which is 0 for null. Each
        // account therefore gets its own PendingIntent, and FLAG_UPDATE_CURRENT refreshes that
        // intent's extras.
        val notification = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(android.R.drawable.ic_dialog_email)
            .setContentTitle(context.getString(R.string.compose_draft_saved))
            .setContentText(recipients.joinToString())
            .setSubText(accountId)
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(context, accountId.hashCode(), open, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
            .build()
        // The tag falls back to the account id and the id is always 0, so a later notification
        // with the same tag replaces this one.
        manager.notify(messageId ?: accountId, 0, notification)
    }
}

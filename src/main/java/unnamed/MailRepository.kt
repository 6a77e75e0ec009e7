/*
 * Reaches an account's Drafts folder over IMAP and the mail stored on the device. Every server
 * call goes through inDrafts, which connects, opens the folder read-write, runs a block and closes
 * both again, turning a MessagingException into an OutcomeFailure. findByMessageId re-checks each
 * hit for an exact Message-ID, because IMAP header search matches substrings. DraftService builds
 * on findByMessageId and deleteMessage, running them under withAccountLock so that cleanups for
 * one account run one at a time.
 */
package unnamed

import android.content.Context
import com.obralix.coremail.db.entity.CoreAddress
import com.obralix.coremail.db.entity.CoreMessage
import com.obralix.coremail.db.entity.CoreMessageInfo
import com.obralix.coremail.mail.folder.FolderInfo
import com.sun.mail.imap.IMAPFolder
import com.sun.mail.imap.IMAPMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap
import javax.mail.Flags
import javax.mail.Folder
import javax.mail.MessagingException
import javax.mail.Store
import javax.mail.internet.InternetAddress
import javax.mail.search.HeaderTerm

/** A message of the server as the sync stores it: its row and its header. */
typealias StoredMessage = Pair<CoreMessage, CoreMessageInfo>

/**
 * The drafts of the coremail accounts on their IMAP servers, reached with the sync's client
 * ([connectImap], the password from the "core_mail_credentials" preferences), and the account data
 * a draft reads from the coremail tables.
 */
class MailRepository(private val context: Context) {
    // Holds one Mutex per account. The ConcurrentMap getOrPut keeps the first Mutex stored for a
    // key, so every caller for an account shares it. A Mutex is not reentrant, so calling
    // withAccountLock for the same account inside its own block would wait forever.
    private val locks = ConcurrentHashMap<String, Mutex>()

    /** Runs [block] alone among the account's draft work. */
    suspend fun <T> withAccountLock(accountId: String, block: suspend () -> T): T =
        locks.getOrPut(accountId) { Mutex() }.withLock { block() }

    /** The copies in the account's Drafts folder that carry this Message-ID, oldest first. */
    suspend fun findByMessageId(accountId: String, messageId: String): Outcome<List<StoredMessage>> = inDrafts(accountId) { folder ->
        folder.search(HeaderTerm("Message-ID", messageId)).filter { it.getHeader("Message-ID")?.firstOrNull() == messageId }
            .map { (it as IMAPMessage).toStored(accountId, folder.fullName, folder.uidValidity, folder.getUID(it)) }
    }

    // Stores the header row and then the message row, each as an upsert, so caching the same
    // message again replaces it.
    suspend fun cacheMessage(accountId: String, message: StoredMessage) {
        val db = CoreMailEcho.database()
        db.messageInfoFuncs.upsertAll(listOf(message.second))
        db.messageFuncs.upsertAll(listOf(message.first))
    }

    /** The Message-ID of the message a draft answers, once the account's mail holds it; else null. */
    suspend fun lookupReference(accountId: String, referenceId: String): String? =
        CoreMailEcho.database().messageInfoFuncs.get(referenceId)?.messageIdHeader

    /** Appends the draft to its account's Drafts folder, flagged \Draft, if [shouldContinue] still agrees when the folder is open. */
    suspend fun saveDraft(message: DraftMessage, referenceId: String?, shouldContinue: suspend () -> Boolean): Outcome<Unit> {
        // Both reply headers carry the value given here, which lookupReference takes from the
        // answered message's Message-ID header.
        if (referenceId != null) {
            message.mime.setHeader("In-Reply-To", referenceId)
            message.mime.setHeader("References", referenceId)
        }
        // appendMessages carries the \Draft flag set on the MimeMessage into the folder.
        message.mime.setFlag(Flags.Flag.DRAFT, true)
        // shouldContinue is asked only after the connection is made and the folder is open, so a
        // draft removed or changed in the meantime is not appended. The result is OutcomeSuccess
        // either way.
        return inDrafts(message.accountId) { folder ->
            if (shouldContinue()) folder.appendMessages(arrayOf(message.mime))
        }
    }

    // Compares the address case-insensitively with every stored address of the account; the first
    // match wins.
    suspend fun lookupContact(accountId: String, address: String): CoreAddress? =
        CoreMailEcho.database().addressFuncs.all(accountId).firstOrNull { it.email.equals(address, ignoreCase = true) }

    /** The members of a group entry ("Team: a@x, b@y;"); null when the entry is no group. */
    suspend fun lookupGroup(accountId: String, entry: String): List<String>? =
        runCatching { InternetAddress(entry) }.getOrNull()?.takeIf { it.isGroup }?.getGroup(false)?.map { it.address }

    /** Removes the copy from the account's Drafts folder and from the stored mail. */
    suspend fun deleteMessage(accountId: String, message: StoredMessage): Outcome<Unit> = inDrafts(accountId) { folder ->
        folder.getMessageByUID(message.first.uid)?.let { folder.expunge(arrayOf(it.apply { setFlag(Flags.Flag.DELETED, true) })) }
        // The stored row is deleted by UID even when the server no longer has the message.
        CoreMailEcho.database().messageFuncs.deleteByUids(accountId, folder.fullName, listOf(message.first.uid))
    }

    /** Opens the account's Drafts folder (its \Drafts folder, else "Drafts", made when missing) for [block]. */
    private suspend fun <T> inDrafts(accountId: String, block: suspend (IMAPFolder) -> T): Outcome<T> = withContext(Dispatchers.IO) {
        try {
            // When no account matches the id, this returns a GenericAppError without connecting.
            val account = CoreMailEcho.database().accountFuncs.findByEmail(accountId) ?: return@withContext OutcomeFailure(GenericAppError())
            // The password is read on each call from private preferences keyed by the account id;
            // it is null when none is stored.
            val password = context.getSharedPreferences("core_mail_credentials", Context.MODE_PRIVATE).getString(accountId, null)
            val store = account.connectImap(password)
            try {
                val folder = store.draftsFolder()
                // READ_WRITE is needed both to append and to expunge.
                folder.open(Folder.READ_WRITE)
                try {
                    OutcomeSuccess(block(folder))
                } finally {
                    // close(false) does not expunge; deleteMessage expunges its own message before
                    // the folder is closed.
                    folder.close(false)
                }
            } finally {
                // The store is closed after the folder, whether the block succeeded or threw.
                store.close()
            }
        } catch (e: MessagingException) {
            // Only a MessagingException becomes an OutcomeFailure; any other exception from the
            // block reaches the caller.
            OutcomeFailure(AppError(e))
        }
    }

    // Lists every folder to find the one of type DRAFTS. If there is none, a folder named Drafts
    // is used and created when it does not exist.
    private fun Store.draftsFolder(): IMAPFolder =
        defaultFolder.list("*").map { it as IMAPFolder }.firstOrNull { it.folderType() == FolderInfo.Type.DRAFTS }
            ?: (getFolder("Drafts") as IMAPFolder).apply { if (!exists()) create(Folder.HOLDS_MESSAGES) }
}

/** Removes drafts from an account's server. */
class DraftService(private val mail: MailRepository) {
    /**
     * Deletes every copy of the drafts [messageIds] and every copy but the latest (highest UID) of
     * [keepLatestMessageId]. Gives the ids whose copies were deleted, and those of [messageIds]
     * that were not found or could not be looked up.
     */
    suspend fun cleanupDrafts(targetEmail: String, keepLatestMessageId: String?, messageIds: List<String>): Pair<List<String>, List<String>> =
        mail.withAccountLock(targetEmail) {
            // deleted collects the ids whose copies were found and deleted. unresolved collects
            // the ids found nowhere or whose lookup failed.
            val deleted = mutableListOf<String>()
            val unresolved = mutableListOf<String>()
            // The kept id is added to the list. distinct makes an id given both ways be processed
            // only once, under the keep rule.
            for (id in (messageIds + listOfNotNull(keepLatestMessageId)).distinct()) {
                // A failed lookup gives null, which is treated the same as finding no copies.
                val copies = (mail.findByMessageId(targetEmail, id) as? OutcomeSuccess)?.data
                if (id == keepLatestMessageId) {
                    // Copies with UIDs 12, 40 and 41 lose 12 and 40. The kept id never goes into
                    // either list.
                    copies?.sortedBy { it.first.uid }?.dropLast(1)?.forEach { mail.deleteMessage(targetEmail, it) }
                } else if (copies.isNullOrEmpty()) {
                    unresolved += id
                } else {
                    // Every copy of a listed id is deleted.
                    copies.forEach { mail.deleteMessage(targetEmail, it) }
                    deleted += id
                }
            }
            // Returned as the pair (deleted, unresolved).
            deleted to unresolved
        }
}

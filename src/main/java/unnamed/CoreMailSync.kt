/*
 * Pulls IMAP mail into the coremail tables. runCoreMailSync walks the ACTIVE accounts and calls
 * syncAccount for each, which logs in through connectImap and passes every message-holding folder
 * to syncFolder. syncFolder reconciles stored messages with the server, fetches new ones, turns
 * them into rows with toStored, and records the folder's UID state and folder row. Exceptions
 * travel back up to runCoreMailSync, which turns them into the worker's result.
 */
package unnamed

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import com.obralix.coremail.db.dao.DbManager
import com.obralix.coremail.db.entity.CoreAccount
import com.obralix.coremail.db.entity.CoreFolderRow
import com.obralix.coremail.db.entity.CoreMessage
import com.obralix.coremail.db.entity.CoreMessageInfo
import com.obralix.coremail.db.entity.CoreUidState
import com.obralix.coremail.mail.folder.FolderInfo
import com.sun.mail.imap.IMAPFolder
import com.sun.mail.imap.IMAPMessage
import org.json.JSONArray
import java.util.Properties
import javax.mail.Address
import javax.mail.AuthenticationFailedException
import javax.mail.FetchProfile
import javax.mail.Flags
import javax.mail.Folder
import javax.mail.Message
import javax.mail.MessagingException
import javax.mail.Session
import javax.mail.Store
import javax.mail.UIDFolder
import javax.mail.internet.InternetAddress

/** How many of a folder's newest messages a first sync takes; later syncs add what arrives above them. */
const val SYNC_WINDOW = 50

/**
 * CoreMailSyncWorker's run: for every ACTIVE account, each folder on the account's IMAP server (its
 * host and port) goes into the coremail tables with its UID state, messages, headers and flags. An
 * account whose login is refused is marked AUTH_FAILED and the run fails; a server that cannot be
 * reached or breaks off makes the run retry. The IMAP password is the account's entry in the
 * "core_mail_credentials" preferences.
 */
suspend fun runCoreMailSync(worker: CoroutineWorker): ListenableWorker.Result {
    val context = worker.applicationContext
    // A worker can start in a process where nothing has called init yet.
    if (CoreMailEchoHolder.instance == null) CoreMailEcho.init(context)
    val db = CoreMailEcho.database()
    val passwords = context.getSharedPreferences("core_mail_credentials", Context.MODE_PRIVATE)
    var retry = false
    var failed = false
    // AUTH_FAILED accounts are skipped until keepAccount writes them back as ACTIVE.
    for (account in db.accountFuncs.listAll().filter { it.status == "ACTIVE" }) {
        try {
            db.syncAccount(account, passwords.getString(account.email, null))
            db.accountFuncs.setLastSyncAt(account.email, System.currentTimeMillis())
        } catch (e: AuthenticationFailedException) {
            db.accountFuncs.setStatus(account.email, "AUTH_FAILED")
            failed = true
        } catch (e: MessagingException) {
            retry = true
        }
    }
    // Retry outranks failure: one refused login and one unreachable server in the same run give
    // retry.
    return when {
        retry -> ListenableWorker.Result.retry()
        failed -> ListenableWorker.Result.failure()
        else -> ListenableWorker.Result.success()
    }
}

/** Logs in to the account's IMAP server: imapSecurity 1 is SSL/TLS from the start and 2 is STARTTLS; any other value connects in plain text. */
fun CoreAccount.connectImap(password: String?): Store {
    val properties = Properties()
    if (imapSecurity == 2) {
        properties["mail.imap.starttls.enable"] = "true"
        properties["mail.imap.starttls.required"] = "true"
    }
    val store = Session.getInstance(properties).getStore(if (imapSecurity == 1) "imaps" else "imap")
    // Logs in as loginEmail, which can differ from the email the account is stored under.
    store.connect(imapHost, imapPort, loginEmail, password)
    return store
}

private suspend fun DbManager.syncAccount(account: CoreAccount, password: String?) {
    val store = account.connectImap(password)
    try {
        // list("*") returns folders at every depth; those that cannot hold messages are skipped.
        for (folder in store.defaultFolder.list("*")) {
            if (folder.type and Folder.HOLDS_MESSAGES != 0) syncFolder(account.email, folder as IMAPFolder)
        }
    } finally {
        // Closed even when a folder's sync throws; the exception then skips the account's
        // remaining folders.
        store.close()
    }
}

private suspend fun DbManager.syncFolder(accountId: String, folder: IMAPFolder) {
    val name = folder.fullName
    val now = System.currentTimeMillis()
    folder.open(Folder.READ_ONLY)
    try {
        val uidValidity = folder.uidValidity
        val state = uidStateFuncs.get(accountId, name)
        // Without a state under this UIDVALIDITY the stored uids name other messages, or none: the folder starts over.
        if (state?.uidValidity != uidValidity) messageFuncs.purgeFolder(accountId, name)
        // For example, a stored state under UIDVALIDITY 100, with the server now at 200, purges
        // the folder and starts from 0, taking the first-sync path below.
        val lastUidSeen = if (state?.uidValidity == uidValidity) state.lastUidSeen else 0L
        // The stored window takes the flags the server has now and loses the uids it no longer has.
        val stored = messageFuncs.uidsForFolder(accountId, name)
        if (stored.isNotEmpty()) {
            // Asks for every uid from the first stored one up to lastUidSeen; uids the server no
            // longer has are simply absent from the answer.
            val onServer = folder.getMessagesByUID(stored.first(), lastUidSeen)
            folder.fetch(onServer, FetchProfile().apply { add(FetchProfile.Item.FLAGS); add(UIDFolder.FetchProfileItem.UID) })
            val flags = onServer.associate { folder.getUID(it) to it.flagBits() }
            messageFuncs.setFlagsTransaction(accountId, name, flags)
            // With stored uids 5, 6 and 9, and only 5 and 9 on the server, the row for 6 is
            // deleted.
            messageFuncs.deleteByUids(accountId, name, stored - flags.keys)
        }
        // New mail: above the last uid seen, or on a first sync the newest SYNC_WINDOW messages.
        val count = folder.messageCount
        // With 120 messages, a first sync takes sequence numbers 71 to 120; with 30 it takes all
        // of them, since maxOf keeps the start at 1. An empty folder fetches nothing.
        val fetched = when {
            count == 0 -> emptyArray()
            lastUidSeen > 0 -> folder.getMessagesByUID(lastUidSeen + 1, UIDFolder.LASTUID)
            else -> folder.getMessages(maxOf(1, count - SYNC_WINDOW + 1), count)
        }
        // Naming the References header fetches it with the rest, for getHeader in toStored.
        folder.fetch(fetched, FetchProfile().apply {
            add(FetchProfile.Item.ENVELOPE); add(FetchProfile.Item.FLAGS); add(FetchProfile.Item.CONTENT_INFO)
            add(UIDFolder.FetchProfileItem.UID); add("References")
        })
        // "UID n:*" always matches the newest message, so one already stored can come back.
        val added = fetched.filter { folder.getUID(it) > lastUidSeen }
            .map { (it as IMAPMessage).toStored(accountId, name, uidValidity, folder.getUID(it)) }
        // Headers are written before the rows that name them; mail_data's inner join hides a row
        // until its header exists.
        messageInfoFuncs.upsertAll(added.map { it.second })
        messageFuncs.upsertAll(added.map { it.first })
        val unread = folder.unreadMessageCount
        // lastUidSeen becomes the highest uid taken, never lower than before: 40 with new uids 41
        // to 45 gives 45. subscribed and lastMissedCheckAt carry over, and a new folder starts
        // unsubscribed.
        uidStateFuncs.upsert(
            CoreUidState(
                accountId, name, uidValidity, folder.uidNext, maxOf(lastUidSeen, added.maxOfOrNull { it.first.uid } ?: 0L),
                unreadCount = unread, lastSyncAt = now, subscribed = state?.subscribed ?: false,
                lastMissedCheckAt = state?.lastMissedCheckAt,
            )
        )
        val row = CoreFolderRow(
            folderFuncs.findByName(accountId, name)?.id ?: 0, accountId, name, folder.folderType().name, unread, count,
            uidValidity, folder.uidNext, lastSyncAt = now,
        )
        // getOrThrow turns a failed Result into an exception, which ends this account's sync.
        folderFuncs.upsertAll(listOf(row)).getOrThrow()
    } finally {
        folder.close(false)
    }
}

/** INBOX by its name, the others by their special-use attribute (\Junk for SPAM), else CUSTOM. */
fun IMAPFolder.folderType(): FolderInfo.Type {
    if (fullName.equals("INBOX", ignoreCase = true)) return FolderInfo.Type.INBOX
    // Attributes are compared, lowercased, against a backslash plus the lowercased type name, and
    // the first type in declaration order that matches wins; a folder marked \Junk is SPAM.
    val uses = attributes.map { it.lowercase() }
    return FolderInfo.Type.entries.firstOrNull {
        "\\" + (if (it == FolderInfo.Type.SPAM) "junk" else it.name.lowercase()) in uses
    } ?: FolderInfo.Type.CUSTOM
}

/** Seen is bit 1 and flagged bit 2, as the message queries read a row's flags. */
private fun Message.flagBits() = (if (isSet(Flags.Flag.SEEN)) 1 else 0) or (if (isSet(Flags.Flag.FLAGGED)) 2 else 0)

/** The row and header of a fetched message; one without a Message-ID is keyed by its place on the server. */
fun IMAPMessage.toStored(accountId: String, folder: String, uidValidity: Long, uid: Long): Pair<CoreMessage, CoreMessageInfo> {
    // The fallback stays the same for a uid under one UIDVALIDITY: uidValidity 7 and uid 42 in
    // INBOX give "<7.42.INBOX@" followed by the account id and ">".
    val headerId = messageID ?: "<$uidValidity.$uid.$folder@$accountId>"
    val references = getHeader("References", " ")
    val message = CoreMessage(
        accountId = accountId, folder = folder, uid = uid, uidValidity = uidValidity, flags = flagBits(),
        bccAddr = addressJson(getRecipients(Message.RecipientType.BCC)), msgHeaderId = headerId,
    )
    // With References "<a> <b>" the thread key is "<a>"; a negative size becomes 0, and only
    // multipart/mixed counts as having an attachment.
    val info = CoreMessageInfo(
        messageIdHeader = headerId,
        subject = subject?.take(CoreMessageInfo.MAX_SUBJECT_CHARS),
        fromAddr = from?.firstOrNull()?.text(),
        toAddr = addressJson(getRecipients(Message.RecipientType.TO)),
        ccAddr = addressJson(getRecipients(Message.RecipientType.CC)),
        sentAt = sentDate?.time ?: 0L,
        receivedAt = receivedDate?.time ?: 0L,
        hasAttachment = isMimeType("multipart/mixed"),
        sizeBytes = maxOf(sizeLong, 0L),
        inReplyTo = inReplyTo,
        referencesHeader = references,
        // A conversation is keyed by its first message: the oldest reference, else the one replied to, else this one.
        threadKey = references?.trim()?.split(Regex("\\s+"))?.firstOrNull() ?: inReplyTo ?: headerId,
    )
    return message to info
}

/** A JSON array of the addresses' text, whole addresses dropped from its end past MAX_ADDR_JSON_CHARS. */
private fun addressJson(addresses: Array<Address>?): String? {
    val texts = addresses?.map { it.text() }?.toMutableList() ?: return null
    // Each pass removes the last address and measures the JSON again, so the earliest addresses
    // are the ones kept.
    while (JSONArray(texts).toString().length > CoreMessageInfo.MAX_ADDR_JSON_CHARS) texts.removeAt(texts.lastIndex)
    return JSONArray(texts).toString()
}

/**
 * InternetAddress gives its personal name as Unicode text rather than encoded; any other Address
 * uses toString.
 */
private fun Address.text() = (this as? InternetAddress)?.toUnicodeString() ?: toString()

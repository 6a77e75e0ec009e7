/*
 * Gives each DAO test a database opened afresh and helpers that build linked message rows and
 * headers. msg and info share the header id <uid@x>, so pairing them on the same uid links a row
 * to its header, and store writes the rows before the headers.
 */
package com.obralix.coremail.db

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.obralix.coremail.db.dao.DbManager
import com.obralix.coremail.db.entity.CoreMessage
import com.obralix.coremail.db.entity.CoreMessageInfo
import org.junit.After
import org.junit.Before

/** Opens the app's database afresh for each test, through CoreMailDatabase.getInstance. */
abstract class CoreMailDbTestBase {
    protected val context: Context = ApplicationProvider.getApplicationContext()
    protected lateinit var db: DbManager

    @Before
    fun openDb() {
        // getInstance keeps one database per process; each test starts from its own file.
        CoreMailDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        db = DbManager(CoreMailDatabase.getInstance(context))
    }

    @After
    fun closeDb() = db.database.close()

    protected fun msg(uid: Long, folder: String = "INBOX", flags: Int = 0, status: Int = CoreMessage.STATUS_NORMAL) =
        CoreMessage(accountId = A, folder = folder, uid = uid, uidValidity = 7, flags = flags, msgHeaderId = "<$uid@x>", status = status)

    protected fun info(uid: Long, subject: String, from: String = "bob@x", thread: String? = null, attachment: Boolean = false) =
        CoreMessageInfo("<$uid@x>", subject = subject, fromAddr = from, receivedAt = uid * 1000, threadKey = thread, hasAttachment = attachment)

    /** Stores messages as a sync does: rows, then their headers. Returns the row ids. */
    protected suspend fun store(vararg pairs: Pair<CoreMessage, CoreMessageInfo>): List<Long> {
        val ids = db.messageFuncs.upsertAll(pairs.map { it.first })
        db.messageInfoFuncs.upsertAll(pairs.map { it.second })
        return ids
    }

    companion object {
        const val A = "me@x"
    }
}

package com.obralix.coremail.db.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.obralix.coremail.db.entity.CoreMessage
import com.obralix.coremail.db.entity.CoreMessageInfo
import com.obralix.coremail.db.entity.MailData

class CoreMessageDao_Impl : CoreMessageDao() {

    /**
     * Runs a query whose first two placeholders are accountId and folder, with one more
     * placeholder for each id after them. The SQL must have exactly 2 + ids.size placeholders.
     * With an empty ids, only the first two are bound.
     */
    private fun messageByUids(
        sql: String,
        accountId: String,
        folder: String,
        ids: Collection<Long>,
        conn: SQLiteConnection,
    ): List<CoreMessage> {
        val s = conn.prepare(sql)
        try {
            var _argIndex = 1
            s.bindText(_argIndex, accountId)
            _argIndex = 2
            s.bindText(_argIndex, folder)
            _argIndex = 3
            // Ids are bound from index 3 upward in the collection's iteration order. The order has
            // no effect on the result unless the SQL makes it matter.
            for (_item in ids) {
                s.bindLong(_argIndex, _item)
                _argIndex++
            }
            // Columns are looked up by name, so the SELECT may list them in any order. A missing
            // column throws before any row is read.
            val _cursorIndexOfId: Int = getColumnIndexOrThrow(s, "id")
            val _cursorIndexOfAccountId: Int = getColumnIndexOrThrow(s, "accountId")
            val _cursorIndexOfFolder: Int = getColumnIndexOrThrow(s, "folder")
            val _cursorIndexOfUid: Int = getColumnIndexOrThrow(s, "uid")
            val _cursorIndexOfUidValidity: Int = getColumnIndexOrThrow(s, "uidValidity")
            val _cursorIndexOfModSeq: Int = getColumnIndexOrThrow(s, "modSeq")
            val _cursorIndexOfFlags: Int = getColumnIndexOrThrow(s, "flags")
            val _cursorIndexOfBccAddr: Int = getColumnIndexOrThrow(s, "bccAddr")
            val _cursorIndexOfMsgHeaderId: Int = getColumnIndexOrThrow(s, "msgHeaderId")
            val _cursorIndexOfStatus: Int = getColumnIndexOrThrow(s, "status")
            // Rows are returned in the order the SQL produces them. No rows gives an empty list,
            // not null.
            val _result: MutableList<CoreMessage> = mutableListOf()
            while (s.step()) {
                val _item_1: CoreMessage
                val _tmpId: Long
                _tmpId = s.getLong(_cursorIndexOfId)
                val _tmpAccountId: String
                _tmpAccountId = s.getText(_cursorIndexOfAccountId)
                val _tmpFolder: String
                _tmpFolder = s.getText(_cursorIndexOfFolder)
                val _tmpUid: Long
                _tmpUid = s.getLong(_cursorIndexOfUid)
                val _tmpUidValidity: Long
                _tmpUidValidity = s.getLong(_cursorIndexOfUidValidity)
                // modSeq and bccAddr are the only nullable columns here. The rest are read without
                // a NULL check.
                val _tmpModSeq: Long?
                if (s.isNull(_cursorIndexOfModSeq)) {
                    _tmpModSeq = null
                } else {
                    _tmpModSeq = s.getLong(_cursorIndexOfModSeq)
                }
                val _tmpFlags: Int
                // Long.toInt keeps only the low 32 bits, so a stored value outside the Int range
                // would change value here.
                _tmpFlags = s.getLong(_cursorIndexOfFlags).toInt()
                val _tmpBccAddr: String?
                if (s.isNull(_cursorIndexOfBccAddr)) {
                    _tmpBccAddr = null
                } else {
                    _tmpBccAddr = s.getText(_cursorIndexOfBccAddr)
                }
                val _tmpMsgHeaderId: String
                _tmpMsgHeaderId = s.getText(_cursorIndexOfMsgHeaderId)
                val _tmpStatus: Int
                _tmpStatus = s.getLong(_cursorIndexOfStatus).toInt()
                _item_1 =
                    CoreMessage(_tmpId,_tmpAccountId,_tmpFolder,_tmpUid,_tmpUidValidity,_tmpModSeq,_tmpFlags,_tmpBccAddr,_tmpMsgHeaderId,_tmpStatus)
                _result.add(_item_1)
            }
            return _result
        } finally {
            s.close()
        }
    }

    /**
     * Reads two Longs from the first row only, by position. The SELECT must put the first value in
     * column 0 and the second in column 1.
     */
    private fun minMaxUid(
        sql: String,
        accountId: String,
        folder: String,
        conn: SQLiteConnection,
    ): LongLong? {
        val s = conn.prepare(sql)
        try {
            var _argIndex = 1
            s.bindText(_argIndex, accountId)
            _argIndex = 2
            s.bindText(_argIndex, folder)
            val _result: LongLong?
            if (s.step()) {
                val _tmpFirst: Long
                _tmpFirst = s.getLong(0)
                val _tmpSecond: Long
                _tmpSecond = s.getLong(1)
                _result = LongLong(_tmpFirst, _tmpSecond)
            } else {
                _result = null
            }
            return _result
        } finally {
            s.close()
        }
    }

    /**
     * Unlike minMaxUid, this checks for NULL in column 0. An aggregate over no matching rows
     * therefore returns null, the same as when there is no row.
     */
    private fun minUid(
        sql: String,
        accountId: String,
        folder: String,
        conn: SQLiteConnection,
    ): Long? {
        val s = conn.prepare(sql)
        try {
            var _argIndex = 1
            s.bindText(_argIndex, accountId)
            _argIndex = 2
            s.bindText(_argIndex, folder)
            val _result: Long?
            if (s.step()) {
                val _tmp: Long?
                if (s.isNull(0)) {
                    _tmp = null
                } else {
                    _tmp = s.getLong(0)
                }
                _result = _tmp
            } else {
                _result = null
            }
            return _result
        } finally {
            s.close()
        }
    }

    /**
     * Collects column 0 of every row in query order. No match gives an empty array.
     */
    private fun minUids(
        sql: String,
        accountId: String,
        folder: String,
        status: Int,
        conn: SQLiteConnection,
    ): LongArray {
        val s = conn.prepare(sql)
        try {
            var _argIndex = 1
            s.bindText(_argIndex, accountId)
            _argIndex = 2
            s.bindText(_argIndex, folder)
            _argIndex = 3
            // status is widened to Long for binding. Any Int value round-trips unchanged.
            s.bindLong(_argIndex, status.toLong())
            val _result: MutableList<Long> = mutableListOf()
            while (s.step()) {
                val _item: Long
                _item = s.getLong(0)
                _result.add(_item)
            }
            return _result.toLongArray()
        } finally {
            s.close()
        }
    }

    /**
     * Fourteen placeholders in a fixed order: accountId, folder, q twice, fromAddr four times,
     * toAddr twice, the three filter flags, then podVisibility. The SQL must follow this order
     * exactly.
     */
    private fun minUidsBySearch(
        sql: String,
        accountId: String,
        folder: String,
        q: String?,
        fromAddr: String?,
        toAddr: String?,
        filterUnread: Boolean,
        filterStarred: Boolean,
        filterAttach: Boolean,
        podVisibility: Int,
        conn: SQLiteConnection,
    ): LongArray {
        val s = conn.prepare(sql)
        try {
            var _argIndex = 1
            s.bindText(_argIndex, accountId)
            _argIndex = 2
            s.bindText(_argIndex, folder)
            _argIndex = 3
            // A null filter is bound as SQL NULL rather than skipped, so every placeholder is
            // still filled. The SQL can then test "? IS NULL" to ignore that filter.
            if (q == null) {
                s.bindNull(_argIndex)
            } else {
                s.bindText(_argIndex, q)
            }
            _argIndex = 4
            // q fills two placeholders with the same value, so it can appear in two places in the
            // SQL.
            if (q == null) {
                s.bindNull(_argIndex)
            } else {
                s.bindText(_argIndex, q)
            }
            _argIndex = 5
            // fromAddr fills placeholders 5 to 8 with the same value.
            if (fromAddr == null) {
                s.bindNull(_argIndex)
            } else {
                s.bindText(_argIndex, fromAddr)
            }
            _argIndex = 6
            if (fromAddr == null) {
                s.bindNull(_argIndex)
            } else {
                s.bindText(_argIndex, fromAddr)
            }
            _argIndex = 7
            if (fromAddr == null) {
                s.bindNull(_argIndex)
            } else {
                s.bindText(_argIndex, fromAddr)
            }
            _argIndex = 8
            if (fromAddr == null) {
                s.bindNull(_argIndex)
            } else {
                s.bindText(_argIndex, fromAddr)
            }
            _argIndex = 9
            // toAddr fills placeholders 9 and 10 with the same value.
            if (toAddr == null) {
                s.bindNull(_argIndex)
            } else {
                s.bindText(_argIndex, toAddr)
            }
            _argIndex = 10
            if (toAddr == null) {
                s.bindNull(_argIndex)
            } else {
                s.bindText(_argIndex, toAddr)
            }
            _argIndex = 11
            // Booleans are bound as 1 or 0, since SQLite has no boolean type.
            s.bindLong(_argIndex, if (filterUnread) 1L else 0L)
            _argIndex = 12
            s.bindLong(_argIndex, if (filterStarred) 1L else 0L)
            _argIndex = 13
            s.bindLong(_argIndex, if (filterAttach) 1L else 0L)
            _argIndex = 14
            s.bindLong(_argIndex, podVisibility.toLong())
            val _result: MutableList<Long> = mutableListOf()
            while (s.step()) {
                val _item: Long
                _item = s.getLong(0)
                _result.add(_item)
            }
            return _result.toLongArray()
        } finally {
            s.close()
        }
    }

    /**
     * Same binding and read loop as minUids. Only the SQL passed in differs.
     */
    private fun minUidsFlagged(
        sql: String,
        accountId: String,
        folder: String,
        status: Int,
        conn: SQLiteConnection,
    ): LongArray {
        val s = conn.prepare(sql)
        try {
            var _argIndex = 1
            s.bindText(_argIndex, accountId)
            _argIndex = 2
            s.bindText(_argIndex, folder)
            _argIndex = 3
            s.bindLong(_argIndex, status.toLong())
            val _result: MutableList<Long> = mutableListOf()
            while (s.step()) {
                val _item: Long
                _item = s.getLong(0)
                _result.add(_item)
            }
            return _result.toLongArray()
        } finally {
            s.close()
        }
    }

    /**
     * Same binding and read loop as minUids. Only the SQL passed in differs.
     */
    private fun minUidsHasAttachment(
        sql: String,
        accountId: String,
        folder: String,
        status: Int,
        conn: SQLiteConnection,
    ): LongArray {
        val s = conn.prepare(sql)
        try {
            var _argIndex = 1
            s.bindText(_argIndex, accountId)
            _argIndex = 2
            s.bindText(_argIndex, folder)
            _argIndex = 3
            s.bindLong(_argIndex, status.toLong())
            val _result: MutableList<Long> = mutableListOf()
            while (s.step()) {
                val _item: Long
                _item = s.getLong(0)
                _result.add(_item)
            }
            return _result.toLongArray()
        } finally {
            s.close()
        }
    }

    /**
     * Same binding and read loop as minUids. Only the SQL passed in differs.
     */
    private fun minUidsUnread(
        sql: String,
        accountId: String,
        folder: String,
        status: Int,
        conn: SQLiteConnection,
    ): LongArray {
        val s = conn.prepare(sql)
        try {
            var _argIndex = 1
            s.bindText(_argIndex, accountId)
            _argIndex = 2
            s.bindText(_argIndex, folder)
            _argIndex = 3
            s.bindLong(_argIndex, status.toLong())
            val _result: MutableList<Long> = mutableListOf()
            while (s.step()) {
                val _item: Long
                _item = s.getLong(0)
                _result.add(_item)
            }
            return _result.toLongArray()
        } finally {
            s.close()
        }
    }

    /**
     * Returns column 0 of every row for the account, across all folders, in query order.
     * Duplicates are kept if the SQL returns them.
     */
    private fun msgHeaderIdsForAccount(
        sql: String,
        accountId: String,
        conn: SQLiteConnection,
    ): List<String> {
        val s = conn.prepare(sql)
        try {
            var _argIndex = 1
            s.bindText(_argIndex, accountId)
            val _result: MutableList<String> = mutableListOf()
            while (s.step()) {
                val _item: String
                _item = s.getText(0)
                _result.add(_item)
            }
            return _result
        } finally {
            s.close()
        }
    }

    /**
     * Only rows with status 2147483647 count. That value is Int.MAX_VALUE, so it matches exactly
     * after status is read back with toInt.
     */
    fun queryMaxUid(
        accountId: String,
        folder: String,
        conn: SQLiteConnection,
    ): Long? {
        return maxUid("SELECT MAX(uid) FROM core_message\n           WHERE accountId = ? AND folder = ? AND status = 2147483647",
                accountId, folder, conn)
    }

    /**
     * The parameters arrive as accountId, uid, folder, but they are passed on as accountId,
     * folder, uid. That matches the placeholder order in the SQL.
     */
    fun queryIdByUid(
        accountId: String,
        uid: Long,
        folder: String,
        conn: SQLiteConnection,
    ): Long? {
        // LIMIT 1 means that if duplicate uids exist in a folder, only one id comes back. Which
        // one is up to SQLite.
        return idByUid("SELECT id FROM core_message WHERE accountId = ? AND folder = ? AND uid = ? LIMIT 1",
                accountId, folder, uid, conn)
    }

    /**
     * Messages come back oldest first by receivedAt, and only rows with status 2147483647 are
     * included.
     */
    fun queryThreadMessages(
        accountId: String,
        threadKey: String,
        conn: SQLiteConnection,
    ): List<MailData> {
        return threadMessages("SELECT * FROM mail_data\n           WHERE accountId = ? AND threadKey = ? AND status = 2147483647\n           ORDER BY receivedAt ASC",
                accountId, threadKey, conn)
    }

    /**
     * Only binds accountId and folder into a statement the caller already prepared. The caller
     * still owns the statement and must close it.
     */
    fun bindPagingSource(
        accountId: String,
        folder: String,
        stmt: SQLiteStatement,
    ) {
        return pagingSource(accountId, folder, stmt)
    }

    /**
     * Reads joined rows into a MailData each. The first ten columns build CoreMessage and the rest
     * build CoreMessageInfo.
     */
    private fun observeFolder(
        sql: String,
        accountId: String,
        folder: String,
        conn: SQLiteConnection,
    ): List<MailData> {
        val s = conn.prepare(sql)
        try {
            var _argIndex = 1
            s.bindText(_argIndex, accountId)
            _argIndex = 2
            s.bindText(_argIndex, folder)
            // All twenty-four columns must be present by name. A query that leaves any out throws
            // here.
            val _cursorIndexOfId: Int = getColumnIndexOrThrow(s, "id")
            val _cursorIndexOfAccountId: Int = getColumnIndexOrThrow(s, "accountId")
            val _cursorIndexOfFolder: Int = getColumnIndexOrThrow(s, "folder")
            val _cursorIndexOfUid: Int = getColumnIndexOrThrow(s, "uid")
            val _cursorIndexOfUidValidity: Int = getColumnIndexOrThrow(s, "uidValidity")
            val _cursorIndexOfModSeq: Int = getColumnIndexOrThrow(s, "modSeq")
            val _cursorIndexOfFlags: Int = getColumnIndexOrThrow(s, "flags")
            val _cursorIndexOfBccAddr: Int = getColumnIndexOrThrow(s, "bccAddr")
            val _cursorIndexOfMsgHeaderId: Int = getColumnIndexOrThrow(s, "msgHeaderId")
            val _cursorIndexOfStatus: Int = getColumnIndexOrThrow(s, "status")
            val _cursorIndexOfMsgId: Int = getColumnIndexOrThrow(s, "msgId")
            val _cursorIndexOfGmailLabels: Int = getColumnIndexOrThrow(s, "gmailLabels")
            val _cursorIndexOfSubject: Int = getColumnIndexOrThrow(s, "subject")
            val _cursorIndexOfFromAddr: Int = getColumnIndexOrThrow(s, "fromAddr")
            val _cursorIndexOfToAddr: Int = getColumnIndexOrThrow(s, "toAddr")
            val _cursorIndexOfCcAddr: Int = getColumnIndexOrThrow(s, "ccAddr")
            val _cursorIndexOfSentAt: Int = getColumnIndexOrThrow(s, "sentAt")
            val _cursorIndexOfReceivedAt: Int = getColumnIndexOrThrow(s, "receivedAt")
            val _cursorIndexOfHasAttachment: Int = getColumnIndexOrThrow(s, "hasAttachment")
            val _cursorIndexOfSizeBytes: Int = getColumnIndexOrThrow(s, "sizeBytes")
            val _cursorIndexOfSnippet: Int = getColumnIndexOrThrow(s, "snippet")
            val _cursorIndexOfInReplyTo: Int = getColumnIndexOrThrow(s, "inReplyTo")
            val _cursorIndexOfReferencesHeader: Int = getColumnIndexOrThrow(s, "referencesHeader")
            val _cursorIndexOfThreadKey: Int = getColumnIndexOrThrow(s, "threadKey")
            val _result: MutableList<MailData> = mutableListOf()
            while (s.step()) {
                // Columns read without an isNull check must be non-null in the data. Otherwise
                // SQLite returns 0 for a number, and a text read gets no null-safe handling.
                val _tmpId: Long = s.getLong(_cursorIndexOfId)
                val _tmpAccountId: String = s.getText(_cursorIndexOfAccountId)
                val _tmpFolder: String = s.getText(_cursorIndexOfFolder)
                val _tmpUid: Long = s.getLong(_cursorIndexOfUid)
                val _tmpUidValidity: Long = s.getLong(_cursorIndexOfUidValidity)
                val _tmpModSeq: Long?
                if (s.isNull(_cursorIndexOfModSeq)) {
                    _tmpModSeq = null
                } else {
                    _tmpModSeq = s.getLong(_cursorIndexOfModSeq)
                }
                val _tmpFlags: Int = s.getLong(_cursorIndexOfFlags).toInt()
                val _tmpBccAddr: String? = if (s.isNull(_cursorIndexOfBccAddr)) null else s.getText(_cursorIndexOfBccAddr)
                val _tmpMsgHeaderId: String = s.getText(_cursorIndexOfMsgHeaderId)
                val _tmpStatus: Int = s.getLong(_cursorIndexOfStatus).toInt()
                val _tmpMessage =
                    CoreMessage(_tmpId,_tmpAccountId,_tmpFolder,_tmpUid,_tmpUidValidity,_tmpModSeq,_tmpFlags,_tmpBccAddr,_tmpMsgHeaderId,_tmpStatus)
                val _tmpMsgId: String = s.getText(_cursorIndexOfMsgId)
                val _tmpGmailLabels: String? = if (s.isNull(_cursorIndexOfGmailLabels)) null else s.getText(_cursorIndexOfGmailLabels)
                val _tmpSubject: String? = if (s.isNull(_cursorIndexOfSubject)) null else s.getText(_cursorIndexOfSubject)
                val _tmpFromAddr: String? = if (s.isNull(_cursorIndexOfFromAddr)) null else s.getText(_cursorIndexOfFromAddr)
                val _tmpToAddr: String? = if (s.isNull(_cursorIndexOfToAddr)) null else s.getText(_cursorIndexOfToAddr)
                val _tmpCcAddr: String? = if (s.isNull(_cursorIndexOfCcAddr)) null else s.getText(_cursorIndexOfCcAddr)
                val _tmpSentAt: Long = s.getLong(_cursorIndexOfSentAt)
                val _tmpReceivedAt: Long = s.getLong(_cursorIndexOfReceivedAt)
                // Any non-zero stored value counts as true, not just 1.
                val _tmpHasAttachment: Boolean = s.getLong(_cursorIndexOfHasAttachment).toInt() != 0
                val _tmpSizeBytes: Long = s.getLong(_cursorIndexOfSizeBytes)
                val _tmpSnippet: String? = if (s.isNull(_cursorIndexOfSnippet)) null else s.getText(_cursorIndexOfSnippet)
                val _tmpInReplyTo: String? = if (s.isNull(_cursorIndexOfInReplyTo)) null else s.getText(_cursorIndexOfInReplyTo)
                val _tmpReferencesHeader: String? = if (s.isNull(_cursorIndexOfReferencesHeader)) null else s.getText(_cursorIndexOfReferencesHeader)
                val _tmpThreadKey: String? = if (s.isNull(_cursorIndexOfThreadKey)) null else s.getText(_cursorIndexOfThreadKey)
                val _tmpInfo =
                    CoreMessageInfo(_tmpMsgId,_tmpGmailLabels,_tmpSubject,_tmpFromAddr,_tmpToAddr,_tmpCcAddr,_tmpSentAt,_tmpReceivedAt,_tmpHasAttachment,_tmpSizeBytes,_tmpSnippet,_tmpInReplyTo,_tmpReferencesHeader,_tmpThreadKey)
                // Each row yields one MailData. No rows gives an empty list.
                _result.add(MailData(_tmpMessage, _tmpInfo))
            }
            return _result
        } finally {
            s.close()
        }
    }

    /**
     * Same row mapping as observeFolder, with four extra boolean placeholders after accountId and
     * folder.
     */
    private fun observeFolderFiltered(
        sql: String,
        accountId: String,
        folder: String,
        filterUnread: Boolean,
        filterStarred: Boolean,
        filterAttach: Boolean,
        filterExtra: Boolean,
        conn: SQLiteConnection,
    ): List<MailData> {
        val s = conn.prepare(sql)
        try {
            var _argIndex = 1
            s.bindText(_argIndex, accountId)
            _argIndex = 2
            s.bindText(_argIndex, folder)
            _argIndex = 3
            // The flags are bound as 1 or 0 at indexes 3 to 6, in this fixed order: unread,
            // starred, attachment, extra. Swapping arguments at a call site swaps the filters
            // silently.
            s.bindLong(_argIndex, if (filterUnread) 1L else 0L)
            _argIndex = 4
            s.bindLong(_argIndex, if (filterStarred) 1L else 0L)
            _argIndex = 5
            s.bindLong(_argIndex, if (filterAttach) 1L else 0L)
            _argIndex = 6
            s.bindLong(_argIndex, if (filterExtra) 1L else 0L)
            val _cursorIndexOfId: Int = getColumnIndexOrThrow(s, "id")
            val _cursorIndexOfAccountId: Int = getColumnIndexOrThrow(s, "accountId")
            val _cursorIndexOfFolder: Int = getColumnIndexOrThrow(s, "folder")
            val _cursorIndexOfUid: Int = getColumnIndexOrThrow(s, "uid")
            val _cursorIndexOfUidValidity: Int = getColumnIndexOrThrow(s, "uidValidity")
            val _cursorIndexOfModSeq: Int = getColumnIndexOrThrow(s, "modSeq")
            val _cursorIndexOfFlags: Int = getColumnIndexOrThrow(s, "flags")
            val _cursorIndexOfBccAddr: Int = getColumnIndexOrThrow(s, "bccAddr")
            val _cursorIndexOfMsgHeaderId: Int = getColumnIndexOrThrow(s, "msgHeaderId")
            val _cursorIndexOfStatus: Int = getColumnIndexOrThrow(s, "status")
            val _cursorIndexOfMsgId: Int = getColumnIndexOrThrow(s, "msgId")
            val _cursorIndexOfGmailLabels: Int = getColumnIndexOrThrow(s, "gmailLabels")
            val _cursorIndexOfSubject: Int = getColumnIndexOrThrow(s, "subject")
            val _cursorIndexOfFromAddr: Int = getColumnIndexOrThrow(s, "fromAddr")
            val _cursorIndexOfToAddr: Int = getColumnIndexOrThrow(s, "toAddr")
            val _cursorIndexOfCcAddr: Int = getColumnIndexOrThrow(s, "ccAddr")
            val _cursorIndexOfSentAt: Int = getColumnIndexOrThrow(s, "sentAt")
            val _cursorIndexOfReceivedAt: Int = getColumnIndexOrThrow(s, "receivedAt")
            val _cursorIndexOfHasAttachment: Int = getColumnIndexOrThrow(s, "hasAttachment")
            val _cursorIndexOfSizeBytes: Int = getColumnIndexOrThrow(s, "sizeBytes")
            val _cursorIndexOfSnippet: Int = getColumnIndexOrThrow(s, "snippet")
            val _cursorIndexOfInReplyTo: Int = getColumnIndexOrThrow(s, "inReplyTo")
            val _cursorIndexOfReferencesHeader: Int = getColumnIndexOrThrow(s, "referencesHeader")
            val _cursorIndexOfThreadKey: Int = getColumnIndexOrThrow(s, "threadKey")
            val _result: MutableList<MailData> = mutableListOf()
            while (s.step()) {
                val _tmpId: Long = s.getLong(_cursorIndexOfId)
                val _tmpAccountId: String = s.getText(_cursorIndexOfAccountId)
                val _tmpFolder: String = s.getText(_cursorIndexOfFolder)
                val _tmpUid: Long = s.getLong(_cursorIndexOfUid)
                val _tmpUidValidity: Long = s.getLong(_cursorIndexOfUidValidity)
                val _tmpModSeq: Long?
                if (s.isNull(_cursorIndexOfModSeq)) {
                    _tmpModSeq = null
                } else {
                    _tmpModSeq = s.getLong(_cursorIndexOfModSeq)
                }
                val _tmpFlags: Int = s.getLong(_cursorIndexOfFlags).toInt()
                val _tmpBccAddr: String? = if (s.isNull(_cursorIndexOfBccAddr)) null else s.getText(_cursorIndexOfBccAddr)
                val _tmpMsgHeaderId: String = s.getText(_cursorIndexOfMsgHeaderId)
                val _tmpStatus: Int = s.getLong(_cursorIndexOfStatus).toInt()
                val _tmpMessage =
                    CoreMessage(_tmpId,_tmpAccountId,_tmpFolder,_tmpUid,_tmpUidValidity,_tmpModSeq,_tmpFlags,_tmpBccAddr,_tmpMsgHeaderId,_tmpStatus)
                val _tmpMsgId: String = s.getText(_cursorIndexOfMsgId)
                val _tmpGmailLabels: String? = if (s.isNull(_cursorIndexOfGmailLabels)) null else s.getText(_cursorIndexOfGmailLabels)
                val _tmpSubject: String? = if (s.isNull(_cursorIndexOfSubject)) null else s.getText(_cursorIndexOfSubject)
                val _tmpFromAddr: String? = if (s.isNull(_cursorIndexOfFromAddr)) null else s.getText(_cursorIndexOfFromAddr)
                val _tmpToAddr: String? = if (s.isNull(_cursorIndexOfToAddr)) null else s.getText(_cursorIndexOfToAddr)
                val _tmpCcAddr: String? = if (s.isNull(_cursorIndexOfCcAddr)) null else s.getText(_cursorIndexOfCcAddr)
                val _tmpSentAt: Long = s.getLong(_cursorIndexOfSentAt)
                val _tmpReceivedAt: Long = s.getLong(_cursorIndexOfReceivedAt)
                // Any non-zero stored value counts as true.
                val _tmpHasAttachment: Boolean = s.getLong(_cursorIndexOfHasAttachment).toInt() != 0
                val _tmpSizeBytes: Long = s.getLong(_cursorIndexOfSizeBytes)
                val _tmpSnippet: String?
                if (s.isNull(_cursorIndexOfSnippet)) {
                    _tmpSnippet = null
                } else {
                    _tmpSnippet = s.getText(_cursorIndexOfSnippet)
                }
                val _tmpInReplyTo: String?
                if (s.isNull(_cursorIndexOfInReplyTo)) {
                    _tmpInReplyTo = null
                } else {
                    _tmpInReplyTo = s.getText(_cursorIndexOfInReplyTo)
                }
                val _tmpReferencesHeader: String?
                if (s.isNull(_cursorIndexOfReferencesHeader)) {
                    _tmpReferencesHeader = null
                } else {
                    _tmpReferencesHeader = s.getText(_cursorIndexOfReferencesHeader)
                }
                val _tmpThreadKey: String? = if (s.isNull(_cursorIndexOfThreadKey)) null else s.getText(_cursorIndexOfThreadKey)
                val _tmpInfo =
                    CoreMessageInfo(_tmpMsgId,_tmpGmailLabels,_tmpSubject,_tmpFromAddr,_tmpToAddr,_tmpCcAddr,_tmpSentAt,_tmpReceivedAt,_tmpHasAttachment,_tmpSizeBytes,_tmpSnippet,_tmpInReplyTo,_tmpReferencesHeader,_tmpThreadKey)
                _result.add(MailData(_tmpMessage, _tmpInfo))
            }
            return _result
        } finally {
            // The statement is closed even if mapping a row throws partway through the results.
            s.close()
        }
    }

}

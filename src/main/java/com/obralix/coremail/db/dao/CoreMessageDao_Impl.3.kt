package com.obralix.coremail.db.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.newStringBuilder
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.obralix.coremail.db.entity.CoreMessage
import com.obralix.coremail.db.entity.CoreMessageInfo
import com.obralix.coremail.db.entity.CoreMessagePending
import com.obralix.coremail.db.entity.MailData

/**
 * Room-style DAO over the core_message and core_message_pending tables and the mail_data read
 * model. Every method runs through performSuspending, where the second argument marks the call as
 * read-only and the third asks for a transaction. Queries therefore run read-only without a
 * transaction, and every UPDATE or INSERT runs inside one.
 */
class CoreMessageDao_Impl(private val __db: RoomDatabase) : CoreMessageDao() {
        private val __insertAdapterOfCoreMessage = object : EntityInsertAdapter<CoreMessage>() {
                protected override fun createQuery(): String {
                    // The nullif(?, 0) wrapper turns an id of 0 into NULL, so SQLite assigns a
                    // fresh row id. For example, a CoreMessage with id 0 gets the next rowid,
                    // while one with id 42 is stored as 42. OR IGNORE leaves an existing
                    // conflicting row untouched and inserts nothing.
                    return "INSERT OR IGNORE INTO `core_message` (`id`,`accountId`,`folder`,`uid`,`uidValidity`,`modSeq`,`flags`,`bccAddr`,`msgHeaderId`,`status`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)"
                }

                // Bind indexes are 1-based and must follow the column order in createQuery
                // exactly. Swapping two bind calls silently stores values in the wrong columns.
                protected override fun bind(statement: SQLiteStatement, entity: CoreMessage) {
                    statement.bindLong(1, entity.id)
                    statement.bindText(2, entity.accountId)
                    statement.bindText(3, entity.folder)
                    statement.bindLong(4, entity.uid)
                    statement.bindLong(5, entity.uidValidity)
                    if (entity.modSeq == null) {
                        statement.bindNull(6)
                    } else {
                        statement.bindLong(6, entity.modSeq)
                    }
                    // The Int is widened to Long for storage. Reads convert it back with toInt(),
                    // which is lossless only while the stored value stays within Int range.
                    statement.bindLong(7, entity.flags.toLong())
                    if (entity.bccAddr == null) {
                        statement.bindNull(8)
                    } else {
                        statement.bindText(8, entity.bccAddr)
                    }
                    statement.bindText(9, entity.msgHeaderId)
                    statement.bindLong(10, entity.status.toLong())
                }
            }
        private val __insertAdapterOfCoreMessagePending = object : EntityInsertAdapter<CoreMessagePending>() {
                protected override fun createQuery(): String {
                    // Unlike the core_message adapter, OR REPLACE deletes any row that conflicts
                    // on a unique key and inserts this one in its place. An id of 0 still becomes
                    // NULL here, so the replacement gets a new rowid.
                    return "INSERT OR REPLACE INTO `core_message_pending` (`id`,`accountId`,`folder`,`msgHeaderId`,`sourceMessageId`,`flags`,`bccAddr`,`status`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"
                }

                protected override fun bind(statement: SQLiteStatement, entity: CoreMessagePending) {
                    statement.bindLong(1, entity.id)
                    statement.bindText(2, entity.accountId)
                    statement.bindText(3, entity.folder)
                    statement.bindText(4, entity.msgHeaderId)
                    statement.bindLong(5, entity.sourceMessageId)
                    statement.bindLong(6, entity.flags.toLong())
                    if (entity.bccAddr == null) {
                        statement.bindNull(7)
                    } else {
                        statement.bindText(7, entity.bccAddr)
                    }
                    statement.bindLong(8, entity.status.toLong())
                    statement.bindLong(9, entity.createdAt)
                }
            }
        /**
         * Returns the rowid of the inserted row. Because of OR REPLACE, a conflicting pending row
         * is swapped out rather than rejected.
         */
        public open override suspend fun insertPending(pending: CoreMessagePending): Long = performSuspending(__db, false, true) {
            _connection: SQLiteConnection -> __insertAdapterOfCoreMessagePending.insertAndReturnId(_connection, pending)
        }

        /**
         * If OR IGNORE skips the row because of a conflict, nothing is written. Room's
         * insertAndReturnId then reports -1 instead of a rowid, so callers can tell "already
         * present" from "inserted".
         */
        public open override suspend fun insertIgnore(message: CoreMessage): Long = performSuspending(__db, false, true) {
            _connection: SQLiteConnection -> __insertAdapterOfCoreMessage.insertAndReturnId(_connection, message)
        }

        /**
         * Looks up the pending row for a source message in a target folder. Returns null when none
         * exists. LIMIT 1 means that if several rows match, only one of them comes back.
         */
        public open override suspend fun getPendingBySourceAndFolder(sourceMessageId: Long, targetFolder: String): CoreMessagePending? {
            val _sql: String = "SELECT * FROM core_message_pending WHERE sourceMessageId = ? AND folder = ? LIMIT 1"
            return performSuspending(__db, true, false) {
                _connection: SQLiteConnection ->
                    val _stmt: SQLiteStatement = _connection.prepare(_sql)
                    try {
                        var _argIndex: Int = 1
                        _stmt.bindLong(_argIndex, sourceMessageId)
                        _argIndex = 2
                        _stmt.bindText(_argIndex, targetFolder)
                        // getColumnIndexOrThrow fails fast if the table lacks a column the entity
                        // expects, rather than reading a wrong index.
                        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
                        val _columnIndexOfFolder: Int = getColumnIndexOrThrow(_stmt, "folder")
                        val _columnIndexOfMsgHeaderId: Int = getColumnIndexOrThrow(_stmt, "msgHeaderId")
                        val _columnIndexOfSourceMessageId: Int = getColumnIndexOrThrow(_stmt, "sourceMessageId")
                        val _columnIndexOfFlags: Int = getColumnIndexOrThrow(_stmt, "flags")
                        val _columnIndexOfBccAddr: Int = getColumnIndexOrThrow(_stmt, "bccAddr")
                        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
                        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
                        val _result: CoreMessagePending?
                        if (_stmt.step()) {
                            val _tmpId: Long
                            _tmpId = _stmt.getLong(_columnIndexOfId)
                            val _tmpAccountId: String
                            _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
                            val _tmpFolder: String
                            _tmpFolder = _stmt.getText(_columnIndexOfFolder)
                            val _tmpMsgHeaderId: String
                            _tmpMsgHeaderId = _stmt.getText(_columnIndexOfMsgHeaderId)
                            val _tmpSourceMessageId: Long
                            _tmpSourceMessageId = _stmt.getLong(_columnIndexOfSourceMessageId)
                            val _tmpFlags: Int
                            // The value is stored as an integer column and narrowed with toInt(),
                            // so values outside Int range would be truncated.
                            _tmpFlags = _stmt.getLong(_columnIndexOfFlags).toInt()
                            val _tmpBccAddr: String?
                            if (_stmt.isNull(_columnIndexOfBccAddr)) {
                                _tmpBccAddr = null
                            } else {
                                _tmpBccAddr = _stmt.getText(_columnIndexOfBccAddr)
                            }
                            val _tmpStatus: Int
                            _tmpStatus = _stmt.getLong(_columnIndexOfStatus).toInt()
                            val _tmpCreatedAt: Long
                            _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                            _result = CoreMessagePending(_tmpId,_tmpAccountId,_tmpFolder,_tmpMsgHeaderId,_tmpSourceMessageId,_tmpFlags,_tmpBccAddr,_tmpStatus,_tmpCreatedAt)
                        } else {
                            _result = null
                        }
                        _result
                    } finally {
                        _stmt.close()
                    }
            }
        }

        /**
         * Returns every mail_data row for the account with this header id, across all folders. An
         * empty list means none match. The order is not defined because there is no ORDER BY.
         */
        public open override suspend fun ghostsByHeaderId(accountId: String, msgHeaderId: String): List<MailData> {
            val _sql: String = "SELECT * FROM mail_data WHERE accountId = ? AND msgHeaderId = ?"
            return performSuspending(__db, true, false) {
                _connection: SQLiteConnection ->
                    val _stmt: SQLiteStatement = _connection.prepare(_sql)
                    try {
                        var _argIndex: Int = 1
                        _stmt.bindText(_argIndex, accountId)
                        _argIndex = 2
                        _stmt.bindText(_argIndex, msgHeaderId)
                        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
                        val _columnIndexOfFolder: Int = getColumnIndexOrThrow(_stmt, "folder")
                        val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
                        val _columnIndexOfUidValidity: Int = getColumnIndexOrThrow(_stmt, "uidValidity")
                        val _columnIndexOfModSeq: Int = getColumnIndexOrThrow(_stmt, "modSeq")
                        val _columnIndexOfFlags: Int = getColumnIndexOrThrow(_stmt, "flags")
                        val _columnIndexOfBccAddr: Int = getColumnIndexOrThrow(_stmt, "bccAddr")
                        val _columnIndexOfMsgHeaderId: Int = getColumnIndexOrThrow(_stmt, "msgHeaderId")
                        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
                        // The columns from msgId onward feed the CoreMessageInfo half of MailData.
                        // The columns before it rebuild the CoreMessage half, so both column sets
                        // must be present in mail_data.
                        val _columnIndexOfMsgId: Int = getColumnIndexOrThrow(_stmt, "msgId")
                        val _columnIndexOfGmailLabels: Int = getColumnIndexOrThrow(_stmt, "gmailLabels")
                        val _columnIndexOfSubject: Int = getColumnIndexOrThrow(_stmt, "subject")
                        val _columnIndexOfFromAddr: Int = getColumnIndexOrThrow(_stmt, "fromAddr")
                        val _columnIndexOfToAddr: Int = getColumnIndexOrThrow(_stmt, "toAddr")
                        val _columnIndexOfCcAddr: Int = getColumnIndexOrThrow(_stmt, "ccAddr")
                        val _columnIndexOfSentAt: Int = getColumnIndexOrThrow(_stmt, "sentAt")
                        val _columnIndexOfReceivedAt: Int = getColumnIndexOrThrow(_stmt, "receivedAt")
                        val _columnIndexOfHasAttachment: Int = getColumnIndexOrThrow(_stmt, "hasAttachment")
                        val _columnIndexOfSizeBytes: Int = getColumnIndexOrThrow(_stmt, "sizeBytes")
                        val _columnIndexOfSnippet: Int = getColumnIndexOrThrow(_stmt, "snippet")
                        val _columnIndexOfInReplyTo: Int = getColumnIndexOrThrow(_stmt, "inReplyTo")
                        val _columnIndexOfReferencesHeader: Int = getColumnIndexOrThrow(_stmt, "referencesHeader")
                        val _columnIndexOfThreadKey: Int = getColumnIndexOrThrow(_stmt, "threadKey")
                        val _result: MutableList<MailData> = mutableListOf()
                        while (_stmt.step()) {
                            val _item: MailData
                            val _tmpId: Long
                            _tmpId = _stmt.getLong(_columnIndexOfId)
                            val _tmpAccountId: String
                            _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
                            val _tmpFolder: String
                            _tmpFolder = _stmt.getText(_columnIndexOfFolder)
                            val _tmpUid: Long
                            _tmpUid = _stmt.getLong(_columnIndexOfUid)
                            val _tmpUidValidity: Long
                            _tmpUidValidity = _stmt.getLong(_columnIndexOfUidValidity)
                            val _tmpModSeq: Long?
                            if (_stmt.isNull(_columnIndexOfModSeq)) {
                                _tmpModSeq = null
                            } else {
                                _tmpModSeq = _stmt.getLong(_columnIndexOfModSeq)
                            }
                            val _tmpFlags: Int
                            _tmpFlags = _stmt.getLong(_columnIndexOfFlags).toInt()
                            val _tmpBccAddr: String?
                            if (_stmt.isNull(_columnIndexOfBccAddr)) {
                                _tmpBccAddr = null
                            } else {
                                _tmpBccAddr = _stmt.getText(_columnIndexOfBccAddr)
                            }
                            val _tmpMsgHeaderId: String
                            _tmpMsgHeaderId = _stmt.getText(_columnIndexOfMsgHeaderId)
                            val _tmpStatus: Int
                            _tmpStatus = _stmt.getLong(_columnIndexOfStatus).toInt()
                            val _tmpMessage: CoreMessage
                            // The argument order must match the CoreMessage constructor. It
                            // mirrors the bind order used by the core_message insert adapter.
                            _tmpMessage = CoreMessage(_tmpId,_tmpAccountId,_tmpFolder,_tmpUid,_tmpUidValidity,_tmpModSeq,_tmpFlags,_tmpBccAddr,_tmpMsgHeaderId,_tmpStatus)
                            val _tmpMsgId: String
                            _tmpMsgId = _stmt.getText(_columnIndexOfMsgId)
                            val _tmpGmailLabels: String?
                            if (_stmt.isNull(_columnIndexOfGmailLabels)) {
                                _tmpGmailLabels = null
                            } else {
                                _tmpGmailLabels = _stmt.getText(_columnIndexOfGmailLabels)
                            }
                            val _tmpSubject: String?
                            if (_stmt.isNull(_columnIndexOfSubject)) {
                                _tmpSubject = null
                            } else {
                                _tmpSubject = _stmt.getText(_columnIndexOfSubject)
                            }
                            val _tmpFromAddr: String?
                            if (_stmt.isNull(_columnIndexOfFromAddr)) {
                                _tmpFromAddr = null
                            } else {
                                _tmpFromAddr = _stmt.getText(_columnIndexOfFromAddr)
                            }
                            val _tmpToAddr: String?
                            if (_stmt.isNull(_columnIndexOfToAddr)) {
                                _tmpToAddr = null
                            } else {
                                _tmpToAddr = _stmt.getText(_columnIndexOfToAddr)
                            }
                            val _tmpCcAddr: String?
                            if (_stmt.isNull(_columnIndexOfCcAddr)) {
                                _tmpCcAddr = null
                            } else {
                                _tmpCcAddr = _stmt.getText(_columnIndexOfCcAddr)
                            }
                            val _tmpSentAt: Long
                            _tmpSentAt = _stmt.getLong(_columnIndexOfSentAt)
                            val _tmpReceivedAt: Long
                            _tmpReceivedAt = _stmt.getLong(_columnIndexOfReceivedAt)
                            val _tmpHasAttachment: Boolean
                            // The boolean is stored as an integer. Any nonzero value reads as
                            // true, and 0 reads as false.
                            _tmpHasAttachment = _stmt.getLong(_columnIndexOfHasAttachment).toInt() != 0
                            val _tmpSizeBytes: Long
                            _tmpSizeBytes = _stmt.getLong(_columnIndexOfSizeBytes)
                            val _tmpSnippet: String?
                            if (_stmt.isNull(_columnIndexOfSnippet)) {
                                _tmpSnippet = null
                            } else {
                                _tmpSnippet = _stmt.getText(_columnIndexOfSnippet)
                            }
                            val _tmpInReplyTo: String?
                            if (_stmt.isNull(_columnIndexOfInReplyTo)) {
                                _tmpInReplyTo = null
                            } else {
                                _tmpInReplyTo = _stmt.getText(_columnIndexOfInReplyTo)
                            }
                            val _tmpReferencesHeader: String?
                            if (_stmt.isNull(_columnIndexOfReferencesHeader)) {
                                _tmpReferencesHeader = null
                            } else {
                                _tmpReferencesHeader = _stmt.getText(_columnIndexOfReferencesHeader)
                            }
                            val _tmpThreadKey: String?
                            if (_stmt.isNull(_columnIndexOfThreadKey)) {
                                _tmpThreadKey = null
                            } else {
                                _tmpThreadKey = _stmt.getText(_columnIndexOfThreadKey)
                            }
                            val _tmpRelation: CoreMessageInfo
                            _tmpRelation = CoreMessageInfo(_tmpMsgId,_tmpGmailLabels,_tmpSubject,_tmpFromAddr,_tmpToAddr,_tmpCcAddr,_tmpSentAt,_tmpReceivedAt,_tmpHasAttachment,_tmpSizeBytes,_tmpSnippet,_tmpInReplyTo,_tmpReferencesHeader,_tmpThreadKey)
                            _item = MailData(_tmpMessage,_tmpRelation)
                            _result.add(_item)
                        }
                        _result
                    } finally {
                        _stmt.close()
                    }
            }
        }

        /**
         * Returns the header ids from the list that already exist in the given account and folder,
         * in either core_message or core_message_pending. UNION removes duplicates, so an id
         * present in both tables appears once. With an empty list, both IN () clauses match
         * nothing and the result is empty.
         */
        public open override suspend fun headerIdsAlreadyAtDestination(accountId: String, folder: String, headerIds: List<String>): List<String> {
            val _stringBuilder: StringBuilder = newStringBuilder()
            _stringBuilder.append("SELECT msgHeaderId FROM core_message WHERE accountId = ? AND folder = ? AND msgHeaderId IN (")
            val _inputSize: Int = headerIds.size
            // The same number of placeholders is emitted twice, once per sub-query. The binding
            // below depends on both lists having exactly headerIds.size entries.
            appendPlaceholders(_stringBuilder, _inputSize)
            _stringBuilder.append(") UNION SELECT msgHeaderId FROM core_message_pending WHERE accountId = ? AND folder = ? AND msgHeaderId IN (")
            // The total number of parameters is 2 * size + 4. It must stay within SQLite's
            // host-parameter limit, or prepare fails.
            appendPlaceholders(_stringBuilder, _inputSize)
            _stringBuilder.append(")")
            val _sql: String = _stringBuilder.toString()
            return performSuspending(__db, true, false) {
                _connection: SQLiteConnection ->
                    val _stmt: SQLiteStatement = _connection.prepare(_sql)
                    try {
                        var _argIndex: Int = 1
                        _stmt.bindText(_argIndex, accountId)
                        _argIndex = 2
                        _stmt.bindText(_argIndex, folder)
                        _argIndex = 3
                        for (_item: String in headerIds) {
                            _stmt.bindText(_argIndex, _item)
                            _argIndex++
                        }
                        // the same arguments are bound again for the second sub-query
                        _argIndex = 3 + _inputSize
                        _stmt.bindText(_argIndex, accountId)
                        _argIndex = 4 + _inputSize
                        _stmt.bindText(_argIndex, folder)
                        _argIndex = 5 + _inputSize
                        for (_item_1: String in headerIds) {
                            _stmt.bindText(_argIndex, _item_1)
                            _argIndex++
                        }
                        val _result: MutableList<String> = mutableListOf()
                        while (_stmt.step()) {
                            val _item_2: String
                            // Column 0 is msgHeaderId, the only column selected by both halves of
                            // the UNION.
                            _item_2 = _stmt.getText(0)
                            _result.add(_item_2)
                        }
                        _result
                    } finally {
                        _stmt.close()
                    }
            }
        }

        public open override suspend fun hidePending(id: Long) {
            // Sets status 0 on one pending row. An id that matches no row changes nothing and
            // raises no error.
            val _sql: String = "UPDATE core_message_pending SET status = 0 WHERE id = ?"
            return performSuspending(__db, false, true) {
                _connection: SQLiteConnection ->
                    val _stmt: SQLiteStatement = _connection.prepare(_sql)
                    try {
                        var _argIndex: Int = 1
                        _stmt.bindLong(_argIndex, id)
                        _stmt.step()
                    } finally {
                        _stmt.close()
                    }
            }
        }

        /**
         * Returns null both when no row matches and when the selected id is NULL. LIMIT 1 keeps
         * only one row if several share the same uid in that folder.
         */
        public open override suspend fun idByUid(accountId: String, folder: String, uid: Long): Long? {
            val _sql: String = "SELECT id FROM core_message WHERE accountId = ? AND folder = ? AND uid = ? LIMIT 1"
            return performSuspending(__db, true, false) {
                _connection: SQLiteConnection ->
                    val _stmt: SQLiteStatement = _connection.prepare(_sql)
                    try {
                        var _argIndex: Int = 1
                        _stmt.bindText(_argIndex, accountId)
                        _argIndex = 2
                        _stmt.bindText(_argIndex, folder)
                        _argIndex = 3
                        _stmt.bindLong(_argIndex, uid)
                        val _result: Long?
                        if (_stmt.step()) {
                            if (_stmt.isNull(0)) {
                                _result = null
                            } else {
                                _result = _stmt.getLong(0)
                            }
                        } else {
                            _result = null
                        }
                        _result
                    } finally {
                        _stmt.close()
                    }
            }
        }

        /**
         * Returns one (id, uid) pair for each matching row. Uids with no row are simply absent,
         * and the result order is not defined. The parameter count is uids.size + 2, which must
         * stay within SQLite's limit.
         */
        public open override suspend fun idsByUids(accountId: String, folder: String, uids: List<Long>): List<MessageIdUid> {
            val _stringBuilder: StringBuilder = newStringBuilder()
            _stringBuilder.append("SELECT id, uid FROM core_message WHERE accountId = ? AND folder = ? AND uid IN (")
            val _inputSize: Int = uids.size
            // With an empty uids list, the clause becomes IN (), which matches nothing, so the
            // result is empty.
            appendPlaceholders(_stringBuilder, _inputSize)
            _stringBuilder.append(")")
            val _sql: String = _stringBuilder.toString()
            return performSuspending(__db, true, false) {
                _connection: SQLiteConnection ->
                    val _stmt: SQLiteStatement = _connection.prepare(_sql)
                    try {
                        var _argIndex: Int = 1
                        _stmt.bindText(_argIndex, accountId)
                        _argIndex = 2
                        _stmt.bindText(_argIndex, folder)
                        _argIndex = 3
                        for (_item: Long in uids) {
                            _stmt.bindLong(_argIndex, _item)
                            _argIndex++
                        }
                        val _result: MutableList<MessageIdUid> = mutableListOf()
                        while (_stmt.step()) {
                            val _item_1: MessageIdUid
                            val _tmpId: Long
                            _tmpId = _stmt.getLong(0)
                            val _tmpUid: Long
                            _tmpUid = _stmt.getLong(1)
                            _item_1 = MessageIdUid(_tmpId,_tmpUid)
                            _result.add(_item_1)
                        }
                        _result
                    } finally {
                        _stmt.close()
                    }
            }
        }

        /**
         * Each LongLongString carries first = id, second = uid and text = msgHeaderId, matching
         * the SELECT column order.
         */
        public open override suspend fun listId2HeaderIds(accountId: String, folder: String, headerIds: List<String>): List<LongLongString> {
            val _stringBuilder: StringBuilder = newStringBuilder()
            _stringBuilder.append("SELECT id, uid, msgHeaderId FROM core_message WHERE accountId = ? AND folder = ? AND msgHeaderId IN (")
            val _inputSize: Int = headerIds.size
            appendPlaceholders(_stringBuilder, _inputSize)
            _stringBuilder.append(")")
            val _sql: String = _stringBuilder.toString()
            return performSuspending(__db, true, false) {
                _connection: SQLiteConnection ->
                    val _stmt: SQLiteStatement = _connection.prepare(_sql)
                    try {
                        var _argIndex: Int = 1
                        _stmt.bindText(_argIndex, accountId)
                        _argIndex = 2
                        _stmt.bindText(_argIndex, folder)
                        _argIndex = 3
                        for (_item: String in headerIds) {
                            _stmt.bindText(_argIndex, _item)
                            _argIndex++
                        }
                        val _result: MutableList<LongLongString> = mutableListOf()
                        while (_stmt.step()) {
                            val _item_1: LongLongString
                            val _tmpFirst: Long
                            _tmpFirst = _stmt.getLong(0)
                            val _tmpSecond: Long
                            _tmpSecond = _stmt.getLong(1)
                            val _tmpText: String
                            _tmpText = _stmt.getText(2)
                            _item_1 = LongLongString(_tmpFirst,_tmpSecond,_tmpText)
                            _result.add(_item_1)
                        }
                        _result
                    } finally {
                        _stmt.close()
                    }
            }
        }

        public open override suspend fun lockSearchStatus(accountId: String) {
            // Moves every row of the account that has status 1, in all folders, to 2147483647,
            // which is Int.MAX_VALUE. That value still fits the Int status field when it is read
            // back with toInt(). Rows set to 1 by markReplacing are the ones this statement
            // converts.
            val _sql: String = "UPDATE core_message SET status = 2147483647 WHERE accountId = ? AND status = 1"
            return performSuspending(__db, false, true) {
                _connection: SQLiteConnection ->
                    val _stmt: SQLiteStatement = _connection.prepare(_sql)
                    try {
                        var _argIndex: Int = 1
                        _stmt.bindText(_argIndex, accountId)
                        _stmt.step()
                    } finally {
                        _stmt.close()
                    }
            }
        }

        /**
         * Returns the uids of rows whose status is anything other than 2147483647 and whose uid is
         * strictly below the given value. The bound itself is excluded. For example, with uid 10,
         * rows with uids 3 and 9 qualify but a row with uid 10 does not.
         */
        public open override suspend fun lockedUidsBelow(accountId: String, folder: String, uid: Long): List<Long> {
            val _sql: String = "SELECT uid FROM core_message WHERE accountId = ? AND folder = ? AND status != 2147483647 AND uid < ?"
            return performSuspending(__db, true, false) {
                _connection: SQLiteConnection ->
                    val _stmt: SQLiteStatement = _connection.prepare(_sql)
                    try {
                        var _argIndex: Int = 1
                        _stmt.bindText(_argIndex, accountId)
                        _argIndex = 2
                        _stmt.bindText(_argIndex, folder)
                        _argIndex = 3
                        _stmt.bindLong(_argIndex, uid)
                        val _result: MutableList<Long> = mutableListOf()
                        while (_stmt.step()) {
                            val _item: Long
                            _item = _stmt.getLong(0)
                            _result.add(_item)
                        }
                        _result
                    } finally {
                        _stmt.close()
                    }
            }
        }

        public open override suspend fun markDeleting(ids: List<Long>) {
            val _stringBuilder: StringBuilder = newStringBuilder()
            // The newlines and indentation inside the SQL text do not affect the statement. Only
            // the placeholder count has to match the ids bound below.
            _stringBuilder.append("\n        UPDATE core_message\n        SET status = 2\n        WHERE id IN (")
            val _inputSize: Int = ids.size
            appendPlaceholders(_stringBuilder, _inputSize)
            _stringBuilder.append(")\n        ")
            _stringBuilder.append("")
            val _sql: String = _stringBuilder.toString()
            // With an empty ids list, the WHERE clause matches nothing and no row changes.
            return performSuspending(__db, false, true) {
                _connection: SQLiteConnection ->
                    val _stmt: SQLiteStatement = _connection.prepare(_sql)
                    try {
                        var _argIndex: Int = 1
                        for (_item: Long in ids) {
                            _stmt.bindLong(_argIndex, _item)
                            _argIndex++
                        }
                        _stmt.step()
                    } finally {
                        _stmt.close()
                    }
            }
        }

        public open override suspend fun markMoving(id: Long) {
            // Sets status 3 on a single core_message row, with no check of its current status.
            val _sql: String = "UPDATE core_message SET status = 3 WHERE id = ?"
            return performSuspending(__db, false, true) {
                _connection: SQLiteConnection ->
                    val _stmt: SQLiteStatement = _connection.prepare(_sql)
                    try {
                        var _argIndex: Int = 1
                        _stmt.bindLong(_argIndex, id)
                        _stmt.step()
                    } finally {
                        _stmt.close()
                    }
            }
        }

        public open override suspend fun markPendingDeleting(ids: List<Long>) {
            val _stringBuilder: StringBuilder = newStringBuilder()
            // Sets status 2 on the listed pending rows. Ids with no matching row are skipped
            // without error.
            _stringBuilder.append("UPDATE core_message_pending SET status = 2 WHERE id IN (")
            val _inputSize: Int = ids.size
            appendPlaceholders(_stringBuilder, _inputSize)
            _stringBuilder.append(")")
            val _sql: String = _stringBuilder.toString()
            return performSuspending(__db, false, true) {
                _connection: SQLiteConnection ->
                    val _stmt: SQLiteStatement = _connection.prepare(_sql)
                    try {
                        var _argIndex: Int = 1
                        for (_item: Long in ids) {
                            _stmt.bindLong(_argIndex, _item)
                            _argIndex++
                        }
                        _stmt.step()
                    } finally {
                        _stmt.close()
                    }
            }
        }

        public open override suspend fun markReceivingReal(sourceMessageId: Long, targetFolder: String) {
            // Updates every pending row for this source message and folder, not just the one that
            // getPendingBySourceAndFolder would return.
            val _sql: String = "UPDATE core_message_pending SET status = 4 WHERE sourceMessageId = ? AND folder = ?"
            return performSuspending(__db, false, true) {
                _connection: SQLiteConnection ->
                    val _stmt: SQLiteStatement = _connection.prepare(_sql)
                    try {
                        var _argIndex: Int = 1
                        _stmt.bindLong(_argIndex, sourceMessageId)
                        _argIndex = 2
                        _stmt.bindText(_argIndex, targetFolder)
                        _stmt.step()
                    } finally {
                        _stmt.close()
                    }
            }
        }

        public open override suspend fun markReplacing(ids: List<Long>) {
            val _stringBuilder: StringBuilder = newStringBuilder()
            // Sets status 1 on the listed rows. lockSearchStatus later turns every row with status
            // 1 for the account into 2147483647.
            _stringBuilder.append("UPDATE core_message SET status = 1 WHERE id IN (")
            val _inputSize: Int = ids.size
            appendPlaceholders(_stringBuilder, _inputSize)
            _stringBuilder.append(")")
            val _sql: String = _stringBuilder.toString()
            return performSuspending(__db, false, true) {
                _connection: SQLiteConnection ->
                    val _stmt: SQLiteStatement = _connection.prepare(_sql)
                    try {
                        var _argIndex: Int = 1
                        for (_item: Long in ids) {
                            _stmt.bindLong(_argIndex, _item)
                            _argIndex++
                        }
                        _stmt.step()
                    } finally {
                        _stmt.close()
                    }
            }
        }

        public open override suspend fun maxUid(accountId: String, folder: String): Long? {
            // Only rows with status 2147483647 count toward the maximum.
            val _sql: String = "SELECT MAX(uid) FROM core_message WHERE accountId = ? AND folder = ? AND status = 2147483647"
            return performSuspending(__db, true, false) {
                _connection: SQLiteConnection ->
                    val _stmt: SQLiteStatement = _connection.prepare(_sql)
                    try {
                        var _argIndex: Int = 1
                        _stmt.bindText(_argIndex, accountId)
                        _argIndex = 2
                        _stmt.bindText(_argIndex, folder)
                        val _result: Long?
                        if (_stmt.step()) {
                            if (_stmt.isNull(0)) {
                                _result = null
                            } else {
                                _result = _stmt.getLong(0)
                            }
                        } else {
                            _result = null
                        }
                        _result
                    } finally {
                        _stmt.close()
                    }
            }
        }
    }

/*
 * Stores message-header metadata rows in the core_message_info table, keyed by msgId, and
 * implements the CoreMessageInfoDao contract against a RoomDatabase. Whole-entity writes go
 * through two adapters built once in init, which bind the same 14 columns in the same order. Other
 * calls prepare their own SQL, bind arguments, step through the rows and map the columns back into
 * CoreMessageInfo, plain strings or StringString pairs. Every call runs inside performSuspending,
 * which supplies a connection; writes ask for a transaction and reads ask for read-only access.
 * Two batch operations run the base class's own implementation inside one transaction, and every
 * prepared statement is closed in a finally block so it is released even when binding or stepping
 * throws.
 */
package com.obralix.coremail.db.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.obralix.coremail.db.entity.CoreMessageInfo

import kotlin.reflect.KClass
import unnamed.SnippetByUidMap

/**
 * Keeps only the database and the two adapters. No other state is kept between calls, so each
 * method's result depends only on its arguments and the table contents.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "ArrayInDataClass", "RemoveRedundantQualifierName", "UNCHECKED_CAST", "LocalVariableName")
public class CoreMessageInfoDao_Impl(
    __db: RoomDatabase,
) : CoreMessageInfoDao() {
    /**
     * Source of every connection. Each method passes it to performSuspending or
     * performInTransactionSuspending instead of opening a connection itself.
     */
    private val __db: RoomDatabase

    /**
     * OR IGNORE means a row that breaks a uniqueness constraint, such as an existing msgId, is
     * skipped instead of replacing the stored row or raising an error, so data already stored is
     * kept.
     */
    private val __insertAdapterOfCoreMessageInfo: EntityInsertAdapter<CoreMessageInfo>
    /**
     * Updates the full row and finds it by msgId. OR ABORT makes a constraint violation fail the
     * statement and raise an error instead of skipping it.
     */
    private val __updateAdapterOfCoreMessageInfo: EntityDeleteOrUpdateAdapter<CoreMessageInfo>
    /**
     * Both adapters are built here once per DAO instance, so their SQL text and bind code are
     * reused on every call.
     */
    init {
        this.__db = __db
        this.__insertAdapterOfCoreMessageInfo = object : EntityInsertAdapter<CoreMessageInfo>() {
            // Placeholders 1 to 14 follow the column list in order. The bind method below must
            // keep exactly this order, or values land in the wrong columns.
            protected override fun createQuery(): String =
                "INSERT OR IGNORE INTO `core_message_info` (`msgId`,`gmailLabels`,`subject`,`fromAddr`,`toAddr`,`ccAddr`,`sentAt`,`receivedAt`,`hasAttachment`,`sizeBytes`,`snippet`,`inReplyTo`,`referencesHeader`,`threadKey`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

            // Nullable text fields are bound as SQL NULL when they are null, because bindText
            // takes a non-null String. msgId, both timestamps, the flag and the size are always
            // bound as values.
            protected override fun bind(statement: SQLiteStatement, entity: CoreMessageInfo) {
                statement.bindText(1, entity.messageIdHeader)
                val _tmpGmailLabels: String? = entity.gmailLabels
                if (_tmpGmailLabels == null) {
                    statement.bindNull(2)
                } else {
                    statement.bindText(2, _tmpGmailLabels)
                }
                val _tmpSubject: String? = entity.subject
                if (_tmpSubject == null) {
                    statement.bindNull(3)
                } else {
                    statement.bindText(3, _tmpSubject)
                }
                val _tmpFromAddr: String? = entity.fromAddr
                if (_tmpFromAddr == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindText(4, _tmpFromAddr)
                }
                val _tmpToAddr: String? = entity.toAddr
                if (_tmpToAddr == null) {
                    statement.bindNull(5)
                } else {
                    statement.bindText(5, _tmpToAddr)
                }
                val _tmpCcAddr: String? = entity.ccAddr
                if (_tmpCcAddr == null) {
                    statement.bindNull(6)
                } else {
                    statement.bindText(6, _tmpCcAddr)
                }
                // Timestamps and size are stored as raw Long values; no unit conversion happens
                // here.
                statement.bindLong(7, entity.sentAt)
                statement.bindLong(8, entity.receivedAt)
                // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false.
                // get reads it back with any nonzero value meaning true.
                val _tmp: Int = if (entity.hasAttachment) 1 else 0
                statement.bindLong(9, _tmp.toLong())
                statement.bindLong(10, entity.sizeBytes)
                val _tmpSnippet: String? = entity.snippet
                if (_tmpSnippet == null) {
                    statement.bindNull(11)
                } else {
                    statement.bindText(11, _tmpSnippet)
                }
                val _tmpInReplyTo: String? = entity.inReplyTo
                if (_tmpInReplyTo == null) {
                    statement.bindNull(12)
                } else {
                    statement.bindText(12, _tmpInReplyTo)
                }
                val _tmpReferencesHeader: String? = entity.referencesHeader
                if (_tmpReferencesHeader == null) {
                    statement.bindNull(13)
                } else {
                    statement.bindText(13, _tmpReferencesHeader)
                }
                val _tmpThreadKey: String? = entity.threadKey
                if (_tmpThreadKey == null) {
                    statement.bindNull(14)
                } else {
                    statement.bindText(14, _tmpThreadKey)
                }
            }
        }
        // Binds the same 14 SET values as the insert adapter, plus a 15th value for the WHERE key.
        this.__updateAdapterOfCoreMessageInfo = object : EntityDeleteOrUpdateAdapter<CoreMessageInfo>() {
            protected override fun createQuery(): String =
                "UPDATE OR ABORT `core_message_info` SET `msgId` = ?,`gmailLabels` = ?,`subject` = ?,`fromAddr` = ?,`toAddr` = ?,`ccAddr` = ?,`sentAt` = ?,`receivedAt` = ?,`hasAttachment` = ?,`sizeBytes` = ?,`snippet` = ?,`inReplyTo` = ?,`referencesHeader` = ?,`threadKey` = ? WHERE `msgId` = ?"

            protected override fun bind(statement: SQLiteStatement, entity: CoreMessageInfo) {
                statement.bindText(1, entity.messageIdHeader)
                val _tmpGmailLabels: String? = entity.gmailLabels
                if (_tmpGmailLabels == null) {
                    statement.bindNull(2)
                } else {
                    statement.bindText(2, _tmpGmailLabels)
                }
                val _tmpSubject: String? = entity.subject
                if (_tmpSubject == null) {
                    statement.bindNull(3)
                } else {
                    statement.bindText(3, _tmpSubject)
                }
                val _tmpFromAddr: String? = entity.fromAddr
                if (_tmpFromAddr == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindText(4, _tmpFromAddr)
                }
                val _tmpToAddr: String? = entity.toAddr
                if (_tmpToAddr == null) {
                    statement.bindNull(5)
                } else {
                    statement.bindText(5, _tmpToAddr)
                }
                val _tmpCcAddr: String? = entity.ccAddr
                if (_tmpCcAddr == null) {
                    statement.bindNull(6)
                } else {
                    statement.bindText(6, _tmpCcAddr)
                }
                statement.bindLong(7, entity.sentAt)
                statement.bindLong(8, entity.receivedAt)
                val _tmp: Int = if (entity.hasAttachment) 1 else 0
                statement.bindLong(9, _tmp.toLong())
                statement.bindLong(10, entity.sizeBytes)
                val _tmpSnippet: String? = entity.snippet
                if (_tmpSnippet == null) {
                    statement.bindNull(11)
                } else {
                    statement.bindText(11, _tmpSnippet)
                }
                val _tmpInReplyTo: String? = entity.inReplyTo
                if (_tmpInReplyTo == null) {
                    statement.bindNull(12)
                } else {
                    statement.bindText(12, _tmpInReplyTo)
                }
                val _tmpReferencesHeader: String? = entity.referencesHeader
                if (_tmpReferencesHeader == null) {
                    statement.bindNull(13)
                } else {
                    statement.bindText(13, _tmpReferencesHeader)
                }
                val _tmpThreadKey: String? = entity.threadKey
                if (_tmpThreadKey == null) {
                    statement.bindNull(14)
                } else {
                    statement.bindText(14, _tmpThreadKey)
                }
                // Position 15 is the WHERE msgId and holds the same value as position 1. So the
                // update rewrites every other column but never moves the row to a new msgId. If no
                // row has this msgId, nothing changes and no error is raised.
                statement.bindText(15, entity.messageIdHeader)
            }
        }
    }

    /**
     * Inserts the items in the collection's iteration order and returns one row id per item, in
     * that same order. The whole batch runs in one transaction, so a failure partway through
     * leaves none of the batch applied.
     */
    public override suspend fun insertIgnoreAll(items: Collection<CoreMessageInfo>): List<Long> = performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfCoreMessageInfo.insertAndReturnIdsList(_connection, items)
    }

    /**
     * The adapter's count of affected rows is thrown away, so callers cannot tell whether any row
     * matched.
     */
    public override suspend fun update(item: CoreMessageInfo) {
        return performSuspending(__db, false, true) { _connection ->
            __updateAdapterOfCoreMessageInfo.handle(_connection, item)
        }
    }

    /**
     * msgId is the key the update adapter matches on, so at most one row is removed. An unknown id
     * deletes nothing and raises no error.
     */
    public override suspend fun deleteByHeaderId(msgId: String) {
        val _sql: String = "DELETE FROM core_message_info WHERE msgId = ?"
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, msgId)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun cleanOrphanMessageInfo() {
        // Deletes info rows that no core_message row refers to through msgHeaderId. Under SQL NOT
        // IN rules, if any msgHeaderId is NULL the test is never true and nothing is deleted. If
        // core_message is empty, every row in this table is deleted.
        val _sql: String = "DELETE FROM core_message_info WHERE msgId NOT IN (SELECT DISTINCT msgHeaderId FROM core_message)"
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun get(messageIdHeader: String): CoreMessageInfo? {
        val _sql: String = "SELECT * FROM core_message_info WHERE msgId = ?"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, messageIdHeader)
                // Column indexes are looked up by name because SELECT * returns columns in table
                // order, not the order used here. A missing column throws an error instead of
                // reading the wrong value.
                val _columnIndexOfMessageIdHeader: Int = getColumnIndexOrThrow(_stmt, "msgId")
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
                val _result: CoreMessageInfo?
                if (_stmt.step()) {
                    val _tmpMessageIdHeader: String
                    // msgId is read without a null check, which matches its non-null entity field.
                    _tmpMessageIdHeader = _stmt.getText(_columnIndexOfMessageIdHeader)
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
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfHasAttachment).toInt()
                    // Any nonzero value reads as true. For example, a stored 1 or 2 gives true and
                    // a stored 0 gives false.
                    _tmpHasAttachment = _tmp != 0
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
                    // The constructor arguments are positional, so this order must match the
                    // CoreMessageInfo constructor parameters.
                    _result = CoreMessageInfo(_tmpMessageIdHeader,_tmpGmailLabels,_tmpSubject,_tmpFromAddr,_tmpToAddr,_tmpCcAddr,_tmpSentAt,_tmpReceivedAt,_tmpHasAttachment,_tmpSizeBytes,_tmpSnippet,_tmpInReplyTo,_tmpReferencesHeader,_tmpThreadKey)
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
     * Returns msgId and snippet pairs only for ids that exist and have a non-null snippet. Missing
     * ids and null snippets produce no entry, and there is no ORDER BY, so the result order is
     * whatever SQLite returns.
     */
    public override suspend fun getSnippetByMsgId(msgIds: Collection<String>): List<StringString> {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append(" SELECT msgId s1,snippet s2 FROM core_message_info WHERE msgId IN(")
        val _inputSize: Int = msgIds.size
        // Adds one placeholder per input id; for example, three ids give IN(?,?,?). An empty
        // collection gives IN(), which SQLite accepts and which matches nothing.
        appendPlaceholders(_stringBuilder, _inputSize)
        // This NOT NULL filter is what allows column 1 to be read with getText below without a
        // null check.
        _stringBuilder.append(") AND snippet NOT NULL")
        val _sql: String = _stringBuilder.toString()
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // Binds the ids in the collection's iteration order, filling placeholders 1 to n,
                // which matches the count appendPlaceholders wrote.
                for (_item: String in msgIds) {
                    _stmt.bindText(_argIndex, _item)
                    _argIndex++
                }
                val _result: MutableList<StringString> = mutableListOf<StringString>()
                while (_stmt.step()) {
                    val _item_1: StringString
                    val _tmpS1: String
                    // Columns are read by position: 0 is the s1 alias for msgId and 1 is the s2
                    // alias for snippet.
                    _tmpS1 = _stmt.getText(0)
                    val _tmpS2: String
                    _tmpS2 = _stmt.getText(1)
                    _item_1 = StringString(s1 = _tmpS1, s2 = _tmpS2)
                    _result.add(_item_1)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Returns which of the given ids already have a row here. The IN test runs once per stored
     * row, so duplicate inputs still return each stored id only once. For example, input [a, b, a]
     * with only a stored gives [a], in no guaranteed order.
     */
    public override suspend fun filterMsgId(headers: Collection<String>): List<String> {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("SELECT msgId FROM core_message_info WHERE msgId IN (")
        val _inputSize: Int = headers.size
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                for (_item: String in headers) {
                    _stmt.bindText(_argIndex, _item)
                    _argIndex++
                }
                val _result: MutableList<String> = mutableListOf<String>()
                while (_stmt.step()) {
                    val _item_1: String
                    _item_1 = _stmt.getText(0)
                    _result.add(_item_1)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun setSnippetByUid(
        accountId: String,
        folder: String,
        uid: Long,
        snippet: String,
    ) {
        // The scalar subquery maps account, folder and uid to a msgHeaderId. If it finds no row,
        // msgId = NULL matches nothing and the update does nothing. If it finds several rows,
        // SQLite uses the first one it returns.
        val _sql: String = """
        |UPDATE core_message_info SET snippet = ?
        |        WHERE msgId = (
        |            SELECT msgHeaderId FROM core_message
        |            WHERE accountId = ? AND folder = ? AND uid = ?
        |        )
    """.trimMargin()
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // Parameters are numbered in the order their ? marks appear in the SQL: snippet in
                // the SET clause comes first, then the three subquery filters as 2, 3 and 4.
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, snippet)
                _argIndex = 2
                _stmt.bindText(_argIndex, accountId)
                _argIndex = 3
                _stmt.bindText(_argIndex, folder)
                _argIndex = 4
                _stmt.bindLong(_argIndex, uid)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Runs the base class implementation inside one transaction. All the snippet writes it makes
     * commit together, and an exception rolls all of them back.
     */
    public override suspend fun updateSnippetsByUidsTransaction(
        accountId: String,
        folder: String,
        map: SnippetByUidMap,
    ): Unit = performInTransactionSuspending(__db) {
        super@CoreMessageInfoDao_Impl.updateSnippetsByUidsTransaction(accountId, folder, map)
    }

    /**
     * Follows the same pattern as the snippet batch: the base class's upsert runs in a single
     * transaction, so its writes commit together or are all rolled back when an exception is
     * thrown.
     */
    public override suspend fun upsertAll(items: Collection<CoreMessageInfo>): Unit = performInTransactionSuspending(__db) {
        super@CoreMessageInfoDao_Impl.upsertAll(items)
    }

    public companion object {
        /**
         * Returns an empty list because every column maps directly to a text, integer or boolean
         * bind, so no type converter class is needed.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}

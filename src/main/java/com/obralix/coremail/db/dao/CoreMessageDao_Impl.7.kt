package com.obralix.coremail.db.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.obralix.coremail.db.entity.CoreMessage
import com.obralix.coremail.db.entity.CoreMessageInfo
import com.obralix.coremail.db.entity.MailData

// Room implementation of CoreMessageDao.
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class CoreMessageDao_Impl(
    private val __db: RoomDatabase,
) : CoreMessageDao() {
    /**
     * Update adapter for CoreMessage rows. The companion's updateQuery reaches it through the
     * instance passed in, because companion members have no instance of their own.
     */
    private val __updateAdapterOfCoreMessage: EntityDeleteOrUpdateAdapter<CoreMessage>

    /**
     * The two flags to performSuspending are read-only = true and in-transaction = false. Plain
     * reads here run outside a transaction.
     */
    override suspend fun accountIdsWithData(): List<String> {
        return performSuspending(__db, true, false) { _connection ->
            accountIdsWithDataBlock(_connection)
        }
    }

    override suspend fun count(accountId: String, folder: String): Int {
        return performSuspending(__db, true, false) { _connection ->
            countBlock(accountId, folder, _connection)
        }
    }

    override suspend fun countByHeaderId(headerId: String): Int {
        return performSuspending(__db, true, false) { _connection ->
            countByHeaderIdBlock(headerId, _connection)
        }
    }

    /**
     * Writes pass read-only = false and in-transaction = true, so each delete runs inside its own
     * transaction.
     */
    override suspend fun deleteByAccount(accountId: String) {
        performSuspending(__db, false, true) { _connection ->
            val _sql: String = "DELETE FROM core_message WHERE accountId = ?"
            // use closes the prepared statement even if binding or step throws.
            _connection.prepare(_sql).use { _stmt ->
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, accountId)
                // A single step() runs the DELETE. Its Boolean result is ignored because a DELETE
                // returns no rows.
                _stmt.step()
            }
        }
    }

    /**
     * The SQL is built before the connection is taken, and its placeholder count is fixed by
     * ids.size. The loop below must bind exactly that many values, so ids must not change size in
     * between. An empty collection produces "IN ()", which SQLite accepts and which matches no
     * row. Very large collections can exceed SQLite's host-parameter limit.
     */
    override suspend fun deleteByIds(ids: Collection<Long>) {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("DELETE FROM core_message\n           WHERE id IN (")
        val _inputSize: Int = ids.size
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        performSuspending(__db, false, true) { _connection ->
            _connection.prepare(_sql).use { _stmt ->
                var _argIndex: Int = 1
                // Placeholders are 1-based. With ids = [7, 9], slot 1 gets 7 and slot 2 gets 9, in
                // the collection's iteration order.
                for (_item: Long in ids) {
                    _stmt.bindLong(_argIndex, _item)
                    _argIndex++
                }
                _stmt.step()
            }
        }
    }

    override suspend fun deleteByUids(
        accountId: String,
        folder: String,
        uids: Collection<Long>,
    ) {
        val _stringBuilder: StringBuilder = StringBuilder()
        // accountId and folder take parameters 1 and 2 in this text, so the uid list starts at
        // parameter 3.
        _stringBuilder.append("DELETE FROM core_message\n           WHERE accountId = ? AND folder = ? AND uid IN (")
        val _inputSize: Int = uids.size
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        performSuspending(__db, false, true) { _connection ->
            _connection.prepare(_sql).use { _stmt ->
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, accountId)
                _argIndex = 2
                _stmt.bindText(_argIndex, folder)
                // The uid slots continue from 3. For three uids the statement uses parameters 1 to
                // 5.
                _argIndex = 3
                for (_item: Long in uids) {
                    _stmt.bindLong(_argIndex, _item)
                    _argIndex++
                }
                _stmt.step()
            }
        }
    }

    /**
     * Only ids that also have status < 0 are removed. A listed id whose status is zero or positive
     * stays.
     */
    override suspend fun deleteOrphanedMoving(ids: Collection<Long>) {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("DELETE FROM core_message WHERE id IN (")
        val _inputSize: Int = ids.size
        appendPlaceholders(_stringBuilder, _inputSize)
        // The status filter follows the closing parenthesis, so it applies to every id in the list
        // rather than being part of it.
        _stringBuilder.append(") AND status < 0")
        val _sql: String = _stringBuilder.toString()
        performSuspending(__db, false, true) { _connection ->
            _connection.prepare(_sql).use { _stmt ->
                var _argIndex: Int = 1
                for (_item: Long in ids) {
                    _stmt.bindLong(_argIndex, _item)
                    _argIndex++
                }
                _stmt.step()
            }
        }
    }

    /**
     * This targets core_pending_action, not core_message. Action rows tied to the given message
     * ids go, while the messages themselves stay.
     */
    override suspend fun deletePendingActionsByMessageIds(messageIds: Collection<Long>) {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("DELETE FROM core_pending_action WHERE messageId IN (")
        val _inputSize: Int = messageIds.size
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        performSuspending(__db, false, true) { _connection ->
            _connection.prepare(_sql).use { _stmt ->
                var _argIndex: Int = 1
                for (_item: Long in messageIds) {
                    _stmt.bindLong(_argIndex, _item)
                    _argIndex++
                }
                _stmt.step()
            }
        }
    }

    /**
     * This deletes from core_message_pending by its own id, not by the source message id.
     */
    override suspend fun deletePendingByIds(ids: Collection<Long>) {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("DELETE FROM core_message_pending WHERE id IN (")
        val _inputSize: Int = ids.size
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        performSuspending(__db, false, true) { _connection ->
            _connection.prepare(_sql).use { _stmt ->
                var _argIndex: Int = 1
                for (_item: Long in ids) {
                    _stmt.bindLong(_argIndex, _item)
                    _argIndex++
                }
                _stmt.step()
            }
        }
    }

    override suspend fun deletePendingBySource(sourceId: Long) {
        performSuspending(__db, false, true) { _connection ->
            deletePendingBySourceBlock(sourceId, _connection)
        }
    }

    /**
     * The inherited implementation runs inside one transaction, so all of its steps commit
     * together or not at all.
     */
    override suspend fun deleteSearchStatus(accountId: String, includeLocked: Boolean) {
        performInTransactionSuspending(__db) {
            super.deleteSearchStatus(accountId, includeLocked)
        }
    }

    /**
     * Same pattern as deleteSearchStatus: the inherited body runs as a single transaction.
     */
    override suspend fun deleteStaleReceiving(accountId: String, folder: String) {
        performInTransactionSuspending(__db) {
            super.deleteStaleReceiving(accountId, folder)
        }
    }

    /**
     * The companion's Block functions take an already-open connection and start no transaction of
     * their own. They run within whatever the caller opened.
     */
    companion object {
        /**
         * The LEFT JOIN behaves like an inner join here, because i.hasAttachment = 1 in WHERE
         * drops rows with no matching core_message_info. Results are the lowest uids first, at
         * most limit of them.
         */
        @JvmStatic
        public fun minUidsHasAttachmentBlock(
            accountId: String,
            limit: Int,
            folder: String,
            _connection: SQLiteConnection,
        ): LongArray = minUidsHasAttachmentQuery(
            "SELECT cm.uid FROM core_message cm\n           LEFT JOIN core_message_info i ON cm.msgHeaderId = i.msgId\n           WHERE cm.accountId = ? AND cm.folder = ? AND i.hasAttachment = 1 AND status IN (2147483647, 2, 3)\n           ORDER BY cm.uid ASC LIMIT ?",
            accountId, folder, limit, _connection,
        )

        @JvmStatic
        public fun pagingSearchBlock(
            _sql: String,
            accountId: String,
            folder: String,
            ftsQuery: String,
            likeSubject: String,
            likeSubjectTail: String,
            filterSentByMe: Boolean,
            filterUnread: Boolean,
            filterAttachment: Boolean,
            _stmt: SQLiteStatement,
        ): Unit = pagingSearchQuery(
            _sql, accountId, folder, ftsQuery, likeSubject, likeSubjectTail,
            filterSentByMe, filterUnread, filterAttachment, _stmt,
        )

        @JvmStatic
        public fun filterUidSnippetBlock(
            _sql: String,
            accountId: String,
            folder: String,
            uids: Collection<Long>,
            _connection: SQLiteConnection,
        ): LongArray = filterUidSnippetQuery(_sql, accountId, folder, uids, _connection)

        @JvmStatic
        public fun updatePendingAccountIdBlock(
            newAccountId: String,
            oldAccountId: String,
            _connection: SQLiteConnection,
        ): Unit = updatePendingAccountIdQuery(
            "UPDATE core_message_pending SET accountId = ? WHERE accountId = ?",
            newAccountId, oldAccountId, _connection,
        )

        @JvmStatic
        public fun messageByUidsBlock(
            _sql: String,
            accountId: String,
            folder: String,
            uids: Collection<Long>,
            _connection: SQLiteConnection,
        ): List<MailData> = messageByUidsQuery(_sql, accountId, folder, uids, _connection)

        /**
         * Snoozed messages are excluded by id, and the newest receivedAt comes first.
         */
        @JvmStatic
        public fun observeFolderBlock(
            accountId: String,
            folder: String,
            _connection: SQLiteConnection,
        ): List<MailData> = observeFolderQuery(
            "SELECT * FROM mail_data\n           WHERE accountId = ? AND folder = ? AND status IN (2147483647, 1, 4)\n             AND id NOT IN (SELECT messageId FROM core_snooze_message)\n           ORDER BY receivedAt DESC",
            accountId, folder, _connection,
        )

        /**
         * newSourceId is bound before pendingId because SET comes before WHERE in the SQL.
         */
        @JvmStatic
        public fun updatePendingSourceBlock(
            newSourceId: Long,
            pendingId: Long,
            _connection: SQLiteConnection,
        ): Unit = updatePendingSourceQuery(
            "UPDATE core_message_pending SET sourceMessageId = ? WHERE id = ?",
            newSourceId, pendingId, _connection,
        )

        @JvmStatic
        public fun updateBlock(
            impl: CoreMessageDao_Impl,
            message: CoreMessage,
            _connection: SQLiteConnection,
        ): Unit = updateQuery(impl, message, _connection)

        @JvmStatic
        public fun markDeletingBlock(
            _sql: String,
            ids: Collection<Long>,
            _connection: SQLiteConnection,
        ): Unit = markDeletingQuery(_sql, ids, _connection)

        @JvmStatic
        public fun deleteOrphanedMovingBlock(
            _sql: String,
            ids: Collection<Long>,
            _connection: SQLiteConnection,
        ): Unit = deleteOrphanedMovingQuery(_sql, ids, _connection)

        /**
         * Only positive uids count. When several rows share the header id, the highest uid wins.
         * The result is null when nothing matches.
         */
        @JvmStatic
        public fun realUidByHeaderIdBlock(
            accountId: String,
            folder: String,
            msgHeaderId: String,
            _connection: SQLiteConnection,
        ): Long? = realUidByHeaderIdQuery(
            "SELECT uid FROM core_message WHERE accountId = ? AND folder = ? AND msgHeaderId = ? AND uid > 0 ORDER BY uid DESC LIMIT 1",
            accountId, folder, msgHeaderId, _connection,
        )

        @JvmStatic
        public fun deletePendingBySourceBlock(
            sourceId: Long,
            _connection: SQLiteConnection,
        ): Unit = deletePendingBySourceQuery(
            "DELETE FROM core_message_pending WHERE sourceMessageId = ?",
            sourceId, _connection,
        )

        /**
         * Each row yields one MailData that pairs a CoreMessage and a CoreMessageInfo read from
         * the same result row. No rows gives an empty list.
         */
        private fun threadMessagesQuery(
            _sql: String,
            accountId: String,
            threadKey: String,
            _connection: SQLiteConnection,
        ): List<MailData> {
            _connection.prepare(_sql).use { _stmt ->
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, accountId)
                _argIndex = 2
                _stmt.bindText(_argIndex, threadKey)
                // Column positions are looked up by name once, before the loop.
                // getColumnIndexOrThrow fails fast if the query does not return a column with that
                // name.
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
                    val _tmpCoreMessage: CoreMessage
                    // Columns read without an isNull check are expected to be non-null. The ones
                    // that can be null are checked first, so that SQL NULL becomes Kotlin null
                    // rather than a default value.
                    _tmpCoreMessage = CoreMessage(
                        id = _stmt.getLong(_columnIndexOfId),
                        accountId = _stmt.getText(_columnIndexOfAccountId),
                        folder = _stmt.getText(_columnIndexOfFolder),
                        uid = _stmt.getLong(_columnIndexOfUid),
                        uidValidity = _stmt.getLong(_columnIndexOfUidValidity),
                        modSeq = if (_stmt.isNull(_columnIndexOfModSeq)) null else _stmt.getLong(_columnIndexOfModSeq),
                        flags = _stmt.getLong(_columnIndexOfFlags).toInt(),
                        bccAddr = if (_stmt.isNull(_columnIndexOfBccAddr)) null else _stmt.getText(_columnIndexOfBccAddr),
                        msgHeaderId = _stmt.getText(_columnIndexOfMsgHeaderId),
                        status = _stmt.getLong(_columnIndexOfStatus).toInt(),
                    )
                    val _tmpCoreMessageInfo: CoreMessageInfo
                    _tmpCoreMessageInfo = CoreMessageInfo(
                        msgId = _stmt.getText(_columnIndexOfMsgId),
                        gmailLabels = if (_stmt.isNull(_columnIndexOfGmailLabels)) null else _stmt.getText(_columnIndexOfGmailLabels),
                        subject = if (_stmt.isNull(_columnIndexOfSubject)) null else _stmt.getText(_columnIndexOfSubject),
                        fromAddr = if (_stmt.isNull(_columnIndexOfFromAddr)) null else _stmt.getText(_columnIndexOfFromAddr),
                        toAddr = if (_stmt.isNull(_columnIndexOfToAddr)) null else _stmt.getText(_columnIndexOfToAddr),
                        ccAddr = if (_stmt.isNull(_columnIndexOfCcAddr)) null else _stmt.getText(_columnIndexOfCcAddr),
                        sentAt = _stmt.getLong(_columnIndexOfSentAt),
                        receivedAt = _stmt.getLong(_columnIndexOfReceivedAt),
                        hasAttachment = _stmt.getLong(_columnIndexOfHasAttachment).toInt() != 0,
                        sizeBytes = _stmt.getLong(_columnIndexOfSizeBytes),
                        snippet = if (_stmt.isNull(_columnIndexOfSnippet)) null else _stmt.getText(_columnIndexOfSnippet),
                        inReplyTo = if (_stmt.isNull(_columnIndexOfInReplyTo)) null else _stmt.getText(_columnIndexOfInReplyTo),
                        referencesHeader = if (_stmt.isNull(_columnIndexOfReferencesHeader)) null else _stmt.getText(_columnIndexOfReferencesHeader),
                        threadKey = if (_stmt.isNull(_columnIndexOfThreadKey)) null else _stmt.getText(_columnIndexOfThreadKey),
                    )
                    _item = MailData(_tmpCoreMessage,_tmpCoreMessageInfo)
                    _result.add(_item)
                }
                return _result
            }
        }

        private fun uidsForFolderQuery(
            _sql: String,
            accountId: String,
            folder: String,
            _connection: SQLiteConnection,
        ): List<Long> {
            _connection.prepare(_sql).use { _stmt ->
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, accountId)
                _argIndex = 2
                _stmt.bindText(_argIndex, folder)
                val _result: MutableList<Long> = mutableListOf()
                while (_stmt.step()) {
                    val _item: Long
                    // The query's first column is read by position, so the uid must stay the first
                    // selected column.
                    _item = _stmt.getLong(0)
                    _result.add(_item)
                }
                return _result
            }
        }

        private fun uidsForFolderArrayQuery(
            _sql: String,
            accountId: String,
            folder: String,
            _connection: SQLiteConnection,
        ): LongArray {
            // accountId and folder are each bound twice, in slots 1 to 4, because the SQL refers
            // to each pair twice. The order must follow the order of the ? marks in that text.
            _connection.prepare(_sql).use { _stmt ->
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, accountId)
                _argIndex = 2
                _stmt.bindText(_argIndex, folder)
                _argIndex = 3
                _stmt.bindText(_argIndex, accountId)
                _argIndex = 4
                _stmt.bindText(_argIndex, folder)
                val _result: MutableList<Long> = mutableListOf()
                while (_stmt.step()) {
                    val _item: Long
                    _item = _stmt.getLong(0)
                    _result.add(_item)
                }
                // Collected in a list first because the row count is unknown until stepping ends,
                // then copied into a primitive array.
                return _result.toLongArray()
            }
        }

        private fun uidsWithNullSnippetQuery(
            _sql: String,
            accountId: String,
            folder: String,
            limit: Int,
            _connection: SQLiteConnection,
        ): List<Long> {
            _connection.prepare(_sql).use { _stmt ->
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, accountId)
                _argIndex = 2
                _stmt.bindText(_argIndex, folder)
                _argIndex = 3
                // limit is bound as a 64-bit integer in slot 3, after accountId and folder.
                _stmt.bindLong(_argIndex, limit.toLong())
                val _result: MutableList<Long> = mutableListOf()
                while (_stmt.step()) {
                    val _item: Long
                    _item = _stmt.getLong(0)
                    _result.add(_item)
                }
                return _result
            }
        }

        private fun unhidePendingQuery(
            _sql: String,
            id: Long,
            _connection: SQLiteConnection,
        ) {
            _connection.prepare(_sql).use { _stmt ->
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, id)
                _stmt.step()
            }
        }

        private fun unlockSearchStatusQuery(
            _sql: String,
            accountId: String,
            _connection: SQLiteConnection,
        ) {
            _connection.prepare(_sql).use { _stmt ->
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, accountId)
                _stmt.step()
            }
        }

        private fun updateQuery(
            impl: CoreMessageDao_Impl,
            message: CoreMessage,
            _connection: SQLiteConnection,
        ) {
            // The adapter writes every mapped field of message to the row that matches its primary
            // key. If no row matches, nothing changes.
            impl.__updateAdapterOfCoreMessage.handle(_connection, message)
        }

        private fun updateAccountIdQuery(
            _sql: String,
            newAccountId: String,
            oldAccountId: String,
            _connection: SQLiteConnection,
        ) {
            // newAccountId fills the SET slot (1) and oldAccountId fills the WHERE slot (2).
            // Swapping them would rename in the wrong direction.
            _connection.prepare(_sql).use { _stmt ->
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, newAccountId)
                _argIndex = 2
                _stmt.bindText(_argIndex, oldAccountId)
                _stmt.step()
            }
        }

        private fun updatePendingAccountIdQuery(
            _sql: String,
            newAccountId: String,
            oldAccountId: String,
            _connection: SQLiteConnection,
        ) {
            _connection.prepare(_sql).use { _stmt ->
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, newAccountId)
                _argIndex = 2
                _stmt.bindText(_argIndex, oldAccountId)
                _stmt.step()
            }
        }

        private fun updatePendingFolderQuery(
            _sql: String,
            folder: String,
            id: Long,
            _connection: SQLiteConnection,
        ) {
            // folder is bound before id because the SET clause precedes the WHERE clause.
            _connection.prepare(_sql).use { _stmt ->
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, folder)
                _argIndex = 2
                _stmt.bindLong(_argIndex, id)
                _stmt.step()
            }
        }

        private fun updatePendingSourceQuery(
            _sql: String,
            newSourceId: Long,
            pendingId: Long,
            _connection: SQLiteConnection,
        ) {
            _connection.prepare(_sql).use { _stmt ->
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, newSourceId)
                _argIndex = 2
                _stmt.bindLong(_argIndex, pendingId)
                _stmt.step()
            }
        }

        private fun updatePendingSourceByOldSourceQuery(
            _sql: String,
            newSourceId: Long,
            oldSourceId: Long,
            _connection: SQLiteConnection,
        ) {
            // Every pending row whose source equals oldSourceId is repointed to newSourceId in one
            // statement.
            _connection.prepare(_sql).use { _stmt ->
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, newSourceId)
                _argIndex = 2
                _stmt.bindLong(_argIndex, oldSourceId)
                _stmt.step()
            }
        }
    }
}

package com.obralix.coremail.db.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.obralix.coremail.db.entity.CoreMessage
import com.obralix.coremail.db.entity.CoreMessagePending
import com.obralix.coremail.db.entity.MailData

@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION", "DEPRECATION"])
public class CoreMessageDao_Impl : CoreMessageDao() {

    /**
     * Each helper prepares its own statement and closes it in finally, so a failed bind, step or
     * read never leaves the statement open.
     */
    public companion object {

        // Every search term is bound to each placeholder of the query that uses it.
        private fun pagingSearchLambda15(
            accountId: String,
            folder: String,
            from: String?,
            to: String?,
            cc: String?,
            text: String?,
            _cte_isUnread: Boolean,
            _cte_isOutBox: Boolean,
            _cte_isDelayed: Boolean,
            _stmt: SQLiteStatement,
        ) {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, accountId)
            _argIndex = 2
            _stmt.bindText(_argIndex, folder)
            _argIndex = 3
            // The placeholder slots are fixed: from fills 3 and 4, to fills 5 to 8, cc fills 9 and
            // 10, and text fills 11 to 16. A null term binds SQL NULL to every one of its slots.
            // Adding a placeholder to the query shifts every later index.
            if (from == null) {
                _stmt.bindNull(_argIndex)
            } else {
                _stmt.bindText(_argIndex, from)
            }
            _argIndex = 4
            if (from == null) {
                _stmt.bindNull(_argIndex)
            } else {
                _stmt.bindText(_argIndex, from)
            }
            _argIndex = 5
            if (to == null) {
                _stmt.bindNull(_argIndex)
            } else {
                _stmt.bindText(_argIndex, to)
            }
            _argIndex = 6
            if (to == null) {
                _stmt.bindNull(_argIndex)
            } else {
                _stmt.bindText(_argIndex, to)
            }
            _argIndex = 7
            if (to == null) {
                _stmt.bindNull(_argIndex)
            } else {
                _stmt.bindText(_argIndex, to)
            }
            _argIndex = 8
            if (to == null) {
                _stmt.bindNull(_argIndex)
            } else {
                _stmt.bindText(_argIndex, to)
            }
            _argIndex = 9
            if (cc == null) {
                _stmt.bindNull(_argIndex)
            } else {
                _stmt.bindText(_argIndex, cc)
            }
            _argIndex = 10
            if (cc == null) {
                _stmt.bindNull(_argIndex)
            } else {
                _stmt.bindText(_argIndex, cc)
            }
            _argIndex = 11
            if (text == null) {
                _stmt.bindNull(_argIndex)
            } else {
                _stmt.bindText(_argIndex, text)
            }
            _argIndex = 12
            if (text == null) {
                _stmt.bindNull(_argIndex)
            } else {
                _stmt.bindText(_argIndex, text)
            }
            _argIndex = 13
            if (text == null) {
                _stmt.bindNull(_argIndex)
            } else {
                _stmt.bindText(_argIndex, text)
            }
            _argIndex = 14
            if (text == null) {
                _stmt.bindNull(_argIndex)
            } else {
                _stmt.bindText(_argIndex, text)
            }
            _argIndex = 15
            if (text == null) {
                _stmt.bindNull(_argIndex)
            } else {
                _stmt.bindText(_argIndex, text)
            }
            _argIndex = 16
            if (text == null) {
                _stmt.bindNull(_argIndex)
            } else {
                _stmt.bindText(_argIndex, text)
            }
            _argIndex = 17
            // SQLite has no boolean type, so each flag is bound as 1 or 0. These three take slots
            // 17 to 19, after the text terms.
            _stmt.bindLong(_argIndex, if (_cte_isUnread) 1L else 0L)
            _argIndex = 18
            _stmt.bindLong(_argIndex, if (_cte_isOutBox) 1L else 0L)
            _argIndex = 19
            _stmt.bindLong(_argIndex, if (_cte_isDelayed) 1L else 0L)
        }

        private fun pagingSourceLambda13(
            accountId: String,
            folder: String,
            _stmt: SQLiteStatement,
        ) {
            // Only the account and folder are bound, so the query must have exactly these two
            // placeholders.
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, accountId)
            _argIndex = 2
            _stmt.bindText(_argIndex, folder)
        }

        private fun pagingSourceFilteredLambda14(
            accountId: String,
            folder: String,
            _cte_isUnread: Boolean,
            _cte_isOutBox: Boolean,
            _cte_isDelayed: Boolean,
            _cte_isDraft: Boolean,
            _stmt: SQLiteStatement,
        ) {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, accountId)
            _argIndex = 2
            _stmt.bindText(_argIndex, folder)
            _argIndex = 3
            // The four filter flags fill slots 3 to 6 as 1 or 0, after the account and folder.
            _stmt.bindLong(_argIndex, if (_cte_isUnread) 1L else 0L)
            _argIndex = 4
            _stmt.bindLong(_argIndex, if (_cte_isOutBox) 1L else 0L)
            _argIndex = 5
            _stmt.bindLong(_argIndex, if (_cte_isDelayed) 1L else 0L)
            _argIndex = 6
            _stmt.bindLong(_argIndex, if (_cte_isDraft) 1L else 0L)
        }

        private fun pendingIdsBySourceLambda7(
            sql: String,
            sourceMessageId: Long,
            _connection: SQLiteConnection,
        ): List<Long> {
            val _stmt: SQLiteStatement = _connection.prepare(sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, sourceMessageId)
                val _result: MutableList<Long> = mutableListOf()
                while (_stmt.step()) {
                    val _item: Long
                    // Only column 0 is read from each row, so the wanted id must be the first
                    // selected column.
                    _item = _stmt.getLong(0)
                    _result.add(_item)
                }
                return _result
            } finally {
                _stmt.close()
            }
        }

        private fun pendingRowsAtFolderLambda4(
            sql: String,
            accountId: String,
            folder: String,
            _connection: SQLiteConnection,
        ): List<CoreMessagePending> {
            val _stmt: SQLiteStatement = _connection.prepare(sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, accountId)
                _argIndex = 2
                _stmt.bindText(_argIndex, folder)
                // getColumnIndexOrThrow throws if the result lacks the named column, so the query
                // must select every column that CoreMessagePending is built from.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
                val _columnIndexOfFolder: Int = getColumnIndexOrThrow(_stmt, "folder")
                val _columnIndexOfMsgHeaderId: Int = getColumnIndexOrThrow(_stmt, "msgHeaderId")
                val _columnIndexOfSourceMessageId: Int = getColumnIndexOrThrow(_stmt, "sourceMessageId")
                val _columnIndexOfFlags: Int = getColumnIndexOrThrow(_stmt, "flags")
                val _columnIndexOfBccAddr: Int = getColumnIndexOrThrow(_stmt, "bccAddr")
                val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
                val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
                val _result: MutableList<CoreMessagePending> = mutableListOf()
                while (_stmt.step()) {
                    val _item: CoreMessagePending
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
                    // Flags and status are read as 64-bit values and narrowed with toInt(). Only
                    // the low 32 bits of the stored number are kept.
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
                    _item =
                        CoreMessagePending(_tmpId,_tmpAccountId,_tmpFolder,_tmpMsgHeaderId,_tmpSourceMessageId,_tmpFlags,_tmpBccAddr,_tmpStatus,_tmpCreatedAt)
                    _result.add(_item)
                }
                return _result
            } finally {
                _stmt.close()
            }
        }

        private fun pendingRowsWaitingFromLambda5(
            sql: String,
            accountId: String,
            folder: String,
            _connection: SQLiteConnection,
        ): List<CoreMessagePending> {
            val _stmt: SQLiteStatement = _connection.prepare(sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, accountId)
                _argIndex = 2
                _stmt.bindText(_argIndex, folder)
                // The column lookup and row mapping match pendingRowsAtFolderLambda4, so the query
                // needs the same columns.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
                val _columnIndexOfFolder: Int = getColumnIndexOrThrow(_stmt, "folder")
                val _columnIndexOfMsgHeaderId: Int = getColumnIndexOrThrow(_stmt, "msgHeaderId")
                val _columnIndexOfSourceMessageId: Int = getColumnIndexOrThrow(_stmt, "sourceMessageId")
                val _columnIndexOfFlags: Int = getColumnIndexOrThrow(_stmt, "flags")
                val _columnIndexOfBccAddr: Int = getColumnIndexOrThrow(_stmt, "bccAddr")
                val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
                val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
                val _result: MutableList<CoreMessagePending> = mutableListOf()
                while (_stmt.step()) {
                    val _item: CoreMessagePending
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
                    _item =
                        CoreMessagePending(_tmpId,_tmpAccountId,_tmpFolder,_tmpMsgHeaderId,_tmpSourceMessageId,_tmpFlags,_tmpBccAddr,_tmpStatus,_tmpCreatedAt)
                    _result.add(_item)
                }
                return _result
            } finally {
                _stmt.close()
            }
        }

        private fun purgeFolderLambda69(
            sql: String,
            accountId: String,
            folder: String,
            _connection: SQLiteConnection,
        ) {
            val _stmt: SQLiteStatement = _connection.prepare(sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, accountId)
                _argIndex = 2
                _stmt.bindText(_argIndex, folder)
                // A single step is enough for a DELETE, since it returns no rows.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }

        @JvmStatic
        public fun unlockSearchStatus(connection: SQLiteConnection, accountId: String): Unit =
            unlockSearchStatusLambda57("UPDATE core_message\n           SET status = CASE WHEN status > 0 THEN 2 ELSE -2 END\n           WHERE accountId = ? AND status IN (3, -3)",
                accountId, connection)

        @JvmStatic
        public fun listId2HeaderIds(
            sql: String,
            accountId: String,
            folder: String,
            ids: Collection<Long>,
            connection: SQLiteConnection,
        ): List<String> = listId2HeaderIdsLambda44(sql, accountId, folder, ids, connection)

        @JvmStatic
        public fun restoreStatus(sql: String, ids: Collection<Long>, connection: SQLiteConnection): Unit =
            restoreStatusLambda66(sql, ids, connection)

        private fun restoreStatusLambda66(
            sql: String,
            ids: Collection<Long>,
            _connection: SQLiteConnection,
        ) {
            val _stmt: SQLiteStatement = _connection.prepare(sql)
            try {
                var _argIndex: Int = 1
                // Ids bind to placeholders 1..n in iteration order, so the SQL must hold exactly
                // ids.size placeholders. For example, ids [7, 9] bind 7 to ?1 and 9 to ?2. An
                // empty collection binds nothing.
                for (_item: Long in ids) {
                    _stmt.bindLong(_argIndex, _item)
                    _argIndex++
                }
                // One step runs the whole statement. No rows come back from it.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }

        private fun restoreStatusToLambda67(
            sql: String,
            ids: Collection<Long>,
            _connection: SQLiteConnection,
        ) {
            val _stmt: SQLiteStatement = _connection.prepare(sql)
            try {
                var _argIndex: Int = 1
                // This works the same way as restoreStatusLambda66: one placeholder per id, filled
                // in iteration order starting at 1.
                for (_item: Long in ids) {
                    _stmt.bindLong(_argIndex, _item)
                    _argIndex++
                }
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }

        /**
         * This removes every row with this account and folder in one step. Rows in other folders
         * or accounts are untouched.
         */
        @JvmStatic
        public fun purgeFolder(
            accountId: String,
            folder: String,
            connection: SQLiteConnection,
        ): Unit = purgeFolderLambda69("DELETE FROM core_message\n           WHERE accountId = ? AND folder = ?",
            accountId, folder, connection)

        /**
         * This binds the filtered paging query and runs nothing itself. The caller owns the
         * statement and steps it.
         */
        @JvmStatic
        public fun pagingSource(
            accountId: String,
            folder: String,
            isUnread: Boolean,
            isOutBox: Boolean,
            isDelayed: Boolean,
            isDraft: Boolean,
            statement: SQLiteStatement,
        ): Unit = pagingSourceFilteredLambda14(accountId, folder, isUnread, isOutBox, isDelayed, isDraft, statement)

        private fun realLocationByHeaderIdLambda48(
            sql: String,
            accountId: String,
            folder: String,
            msgHeaderId: String,
            _connection: SQLiteConnection,
        ): MessageLocation? {
            val _stmt: SQLiteStatement = _connection.prepare(sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, accountId)
                _argIndex = 2
                _stmt.bindText(_argIndex, folder)
                _argIndex = 3
                _stmt.bindText(_argIndex, msgHeaderId)
                val _result: MessageLocation?
                if (_stmt.step()) {
                    val _tmpFolder: String
                    _tmpFolder = _stmt.getText(0)
                    val _tmpUid: Long
                    _tmpUid = _stmt.getLong(1)
                    _result = MessageLocation(_tmpFolder,_tmpUid)
                } else {
                    _result = null
                }
                return _result
            } finally {
                _stmt.close()
            }
        }

        private fun realUidByHeaderIdLambda46(
            sql: String,
            accountId: String,
            folder: String,
            msgHeaderId: String,
            _connection: SQLiteConnection,
        ): Long? {
            val _stmt: SQLiteStatement = _connection.prepare(sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, accountId)
                _argIndex = 2
                _stmt.bindText(_argIndex, folder)
                _argIndex = 3
                _stmt.bindText(_argIndex, msgHeaderId)
                val _result: Long?
                if (_stmt.step()) {
                    val _tmp: Long?
                    if (_stmt.isNull(0)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getLong(0)
                    }
                    _result = _tmp
                } else {
                    _result = null
                }
                return _result
            } finally {
                _stmt.close()
            }
        }

        private fun restoreFromMovingLambda77(
            sql: String,
            id: Long,
            _connection: SQLiteConnection,
        ): Int {
            val _stmt: SQLiteStatement = _connection.prepare(sql)
            try {
                val _argIndex: Int = 1
                _stmt.bindLong(_argIndex, id)
                _stmt.step()
                // This returns the number of rows the statement changed. A result of 0 means no
                // row matched the id.
                return getTotalChangedRows(_connection)
            } finally {
                _stmt.close()
            }
        }

        private fun rowsByHeaderContainingLambda47(
            sql: String,
            accountId: String,
            folder: String,
            msgHeaderId: String,
            _connection: SQLiteConnection,
        ): List<CoreMessage> {
            val _stmt: SQLiteStatement = _connection.prepare(sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, accountId)
                _argIndex = 2
                _stmt.bindText(_argIndex, folder)
                _argIndex = 3
                _stmt.bindText(_argIndex, msgHeaderId)
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
                val _columnIndexOfFolder: Int = getColumnIndexOrThrow(_stmt, "folder")
                // uid and uidValidity are read as Long with no null check.
                val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
                val _columnIndexOfUidValidity: Int = getColumnIndexOrThrow(_stmt, "uidValidity")
                val _columnIndexOfModSeq: Int = getColumnIndexOrThrow(_stmt, "modSeq")
                val _columnIndexOfFlags: Int = getColumnIndexOrThrow(_stmt, "flags")
                val _columnIndexOfBccAddr: Int = getColumnIndexOrThrow(_stmt, "bccAddr")
                val _columnIndexOfMsgHeaderId: Int = getColumnIndexOrThrow(_stmt, "msgHeaderId")
                val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
                val _result: MutableList<CoreMessage> = mutableListOf()
                while (_stmt.step()) {
                    val _item: CoreMessage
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
                    // modSeq and bccAddr may be NULL. Every other column is read as a non-null
                    // value.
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
                    _item =
                        CoreMessage(_tmpId,_tmpAccountId,_tmpFolder,_tmpUid,_tmpUidValidity,_tmpModSeq,_tmpFlags,_tmpBccAddr,_tmpMsgHeaderId,_tmpStatus)
                    _result.add(_item)
                }
                return _result
            } finally {
                _stmt.close()
            }
        }

        private fun searchStatusIdsWithoutPendingActionLambda9(
            sql: String,
            accountId: String,
            _cte_isUnlocked: Boolean,
            _connection: SQLiteConnection,
        ): List<Long> {
            val _stmt: SQLiteStatement = _connection.prepare(sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, accountId)
                _argIndex = 2
                // The flag binds as 1 or 0 to the second placeholder.
                _stmt.bindLong(_argIndex, if (_cte_isUnlocked) 1L else 0L)
                val _result: MutableList<Long> = mutableListOf()
                while (_stmt.step()) {
                    val _item: Long
                    // Only column 0 is read, so the id must come first in the select list. An
                    // account with no matching rows yields an empty list.
                    _item = _stmt.getLong(0)
                    _result.add(_item)
                }
                return _result
            } finally {
                _stmt.close()
            }
        }

        @JvmStatic
        public fun getMailDataById(id: Long, connection: SQLiteConnection): MailData? =
            getMailDataByIdLambda21("SELECT * FROM mail_data WHERE id = ?", id, connection)

        /**
         * At most one pending row is returned for the pair. If several match, only the helper
         * decides which one comes back.
         */
        @JvmStatic
        public fun getPendingBySourceAndFolder(
            folder: String,
            sourceMessageId: Long,
            connection: SQLiteConnection,
        ): CoreMessagePending? {
            val sql: String =
                "SELECT * FROM core_message_pending WHERE sourceMessageId = ? AND folder = ?"
            // The SQL takes sourceMessageId first and folder second, the reverse of this method's
            // parameter order, so the helper is passed them in SQL order.
            return getPendingBySourceAndFolderLambda43(sql, sourceMessageId, folder, connection)
        }

        @JvmStatic
        public fun unhidePending(id: Long, connection: SQLiteConnection): Unit {
            val sql: String =
                "UPDATE core_message_pending SET status = -status WHERE id = ? AND status = -4"
            return unhidePendingLambda75(sql, id, connection)
        }

        private fun stalePendingRowsLambda8(
            sql: String,
            accountId: String,
            folder: String,
            _connection: SQLiteConnection,
        ): List<LongLong> {
            val _stmt: SQLiteStatement = _connection.prepare(sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, accountId)
                _argIndex = 2
                _stmt.bindText(_argIndex, folder)
                // Columns are read by position, not by name, so the query must select id first and
                // sourceMessageId second. They become the first and second values of LongLong.
                val _columnIndexOfId: Int = 0
                val _columnIndexOfSourceMessageId: Int = 1
                val _result: MutableList<LongLong> = mutableListOf()
                while (_stmt.step()) {
                    val _item: LongLong
                    val _tmpFirst: Long
                    _tmpFirst = _stmt.getLong(_columnIndexOfId)
                    val _tmpSecond: Long
                    _tmpSecond = _stmt.getLong(_columnIndexOfSourceMessageId)
                    _item = LongLong(_tmpFirst,_tmpSecond)
                    _result.add(_item)
                }
                return _result
            } finally {
                _stmt.close()
            }
        }

        private fun staleReceivingRealGhostsLambda6(
            sql: String,
            accountId: String,
            folder: String,
            _connection: SQLiteConnection,
        ): List<CoreMessagePending> {
            val _stmt: SQLiteStatement = _connection.prepare(sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, accountId)
                _argIndex = 2
                _stmt.bindText(_argIndex, folder)
                // The column set and nullability are the same as in the other CoreMessagePending
                // readers.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
                val _columnIndexOfFolder: Int = getColumnIndexOrThrow(_stmt, "folder")
                val _columnIndexOfMsgHeaderId: Int = getColumnIndexOrThrow(_stmt, "msgHeaderId")
                val _columnIndexOfSourceMessageId: Int = getColumnIndexOrThrow(_stmt, "sourceMessageId")
                val _columnIndexOfFlags: Int = getColumnIndexOrThrow(_stmt, "flags")
                val _columnIndexOfBccAddr: Int = getColumnIndexOrThrow(_stmt, "bccAddr")
                val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
                val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
                val _result: MutableList<CoreMessagePending> = mutableListOf()
                while (_stmt.step()) {
                    val _item: CoreMessagePending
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
                    _item =
                        CoreMessagePending(_tmpId,_tmpAccountId,_tmpFolder,_tmpMsgHeaderId,_tmpSourceMessageId,_tmpFlags,_tmpBccAddr,_tmpStatus,_tmpCreatedAt)
                    _result.add(_item)
                }
                return _result
            } finally {
                _stmt.close()
            }
        }

        // The flags value is bound twice: once for the new value and once for the comparison.
        private fun setFlagsByUidLambda58(
            sql: String,
            flags: Int,
            accountId: String,
            folder: String,
            uid: Long,
            _connection: SQLiteConnection,
        ): Int {
            val _stmt: SQLiteStatement = _connection.prepare(sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, flags.toLong())
                _argIndex = 2
                _stmt.bindText(_argIndex, accountId)
                _argIndex = 3
                _stmt.bindText(_argIndex, folder)
                _argIndex = 4
                _stmt.bindLong(_argIndex, uid)
                _argIndex = 5
                // The fifth placeholder repeats flags. Bind order has to follow the placeholder
                // order in the SQL, and nothing here checks that it does.
                _stmt.bindLong(_argIndex, flags.toLong())
                _stmt.step()
                // This counts the rows changed by the UPDATE just stepped on this connection. A
                // result of 0 means no row was updated.
                return getTotalChangedRows(_connection)
            } finally {
                _stmt.close()
            }
        }

        private fun setPendingFlagsLambda59(
            sql: String,
            flags: Int,
            pendingId: Long,
            _connection: SQLiteConnection,
        ) {
            val _stmt: SQLiteStatement = _connection.prepare(sql)
            try {
                var _argIndex: Int = 1
                // flags goes in slot 1 and pendingId in slot 2. The SQL must use that order.
                _stmt.bindLong(_argIndex, flags.toLong())
                _argIndex = 2
                _stmt.bindLong(_argIndex, pendingId)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }

        private fun setRealFlagsLambda60(
            sql: String,
            flags: Int,
            realId: Long,
            _connection: SQLiteConnection,
        ) {
            val _stmt: SQLiteStatement = _connection.prepare(sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, flags.toLong())
                _argIndex = 2
                // flags fills both slot 1 and slot 2 before realId in slot 3.
                _stmt.bindLong(_argIndex, flags.toLong())
                _argIndex = 3
                _stmt.bindLong(_argIndex, realId)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }
}

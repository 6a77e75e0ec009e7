/*
 * Stores and reads one sync-state row per account and folder in the core_uid_state table through a
 * RoomDatabase. Each method hands a block to performSuspending, which supplies a connection.
 * Writes run with the read-only flag false and the transaction flag true, while get runs read-only
 * without a transaction. Inside the block a statement is prepared, its parameters are bound in
 * placeholder order, and it is stepped once and closed in a finally block. The only shared state
 * is the insert adapter, built once in init and reused by every upsert.
 */
package com.obralix.coremail.db.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.obralix.coremail.db.entity.CoreUidState
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName", "RemoveRedundantSpreadOperator", "ktlint")
class CoreUidStateDao_Impl(private val __db: RoomDatabase) : CoreUidStateDao() {
    /**
     * Built once in init, it holds the insert SQL and the mapping from entity fields to the ten
     * placeholders.
     */
    private val __insertAdapterOfCoreUidState: EntityInsertAdapter<CoreUidState>

    init {
        this.__insertAdapterOfCoreUidState = object : EntityInsertAdapter<CoreUidState>() {
            // INSERT OR REPLACE deletes any row that clashes on a unique or primary key and
            // inserts the new one. Every column is therefore overwritten, and nullable ones are
            // set back to NULL when the entity holds null.
            protected override fun createQuery(): String = "INSERT OR REPLACE INTO `core_uid_state` (`accountId`,`folder`,`uidValidity`,`uidNext`,`lastUidSeen`,`highestModSeq`,`unreadCount`,`lastSyncAt`,`subscribed`,`lastMissedCheckAt`) VALUES (?,?,?,?,?,?,?,?,?,?)"

            // Indexes are 1-based and must follow the column list above, so adding a column means
            // adding a placeholder and a bind at the matching position.
            protected override fun bind(statement: SQLiteStatement, entity: CoreUidState) {
                statement.bindText(1, entity.accountId)
                statement.bindText(2, entity.folder)
                statement.bindLong(3, entity.uidValidity)
                statement.bindLong(4, entity.uidNext)
                statement.bindLong(5, entity.lastUidSeen)
                // Nullable fields are bound as SQL NULL rather than a number, and get maps NULL
                // back to null.
                val _tmpHighestModSeq: Long? = entity.highestModSeq
                if (_tmpHighestModSeq == null) {
                    statement.bindNull(6)
                } else {
                    statement.bindLong(6, _tmpHighestModSeq)
                }
                statement.bindLong(7, entity.unreadCount.toLong())
                statement.bindLong(8, entity.lastSyncAt)
                // The Boolean is stored as the integer 1 or 0.
                val _tmp: Int = if (entity.subscribed) 1 else 0
                statement.bindLong(9, _tmp.toLong())
                val _tmpLastMissedCheckAt: Long? = entity.lastMissedCheckAt
                if (_tmpLastMissedCheckAt == null) {
                    statement.bindNull(10)
                } else {
                    statement.bindLong(10, _tmpLastMissedCheckAt)
                }
            }
        }
    }

    /**
     * Writes through the shared adapter inside a transaction.
     */
    public override suspend fun upsert(state: CoreUidState): Unit = performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfCoreUidState.insert(_connection, state)
    }

    /**
     * Returns null when no row matches the account and folder, and reads only the first row if
     * several match.
     */
    public override suspend fun get(accountId: String, folder: String): CoreUidState? {
        val _sql: String = "SELECT * FROM core_uid_state WHERE accountId = ? AND folder = ?"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                _stmt.bindText(1, accountId)
                _stmt.bindText(2, folder)
                // SELECT * gives no fixed column order, so each index is looked up by name, and a
                // missing column throws.
                val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
                val _columnIndexOfFolder: Int = getColumnIndexOrThrow(_stmt, "folder")
                val _columnIndexOfUidValidity: Int = getColumnIndexOrThrow(_stmt, "uidValidity")
                val _columnIndexOfUidNext: Int = getColumnIndexOrThrow(_stmt, "uidNext")
                val _columnIndexOfLastUidSeen: Int = getColumnIndexOrThrow(_stmt, "lastUidSeen")
                val _columnIndexOfHighestModSeq: Int = getColumnIndexOrThrow(_stmt, "highestModSeq")
                val _columnIndexOfUnreadCount: Int = getColumnIndexOrThrow(_stmt, "unreadCount")
                val _columnIndexOfLastSyncAt: Int = getColumnIndexOrThrow(_stmt, "lastSyncAt")
                val _columnIndexOfSubscribed: Int = getColumnIndexOrThrow(_stmt, "subscribed")
                val _columnIndexOfLastMissedCheckAt: Int = getColumnIndexOrThrow(_stmt, "lastMissedCheckAt")
                val _result: CoreUidState?
                if (_stmt.step()) {
                    val _tmpAccountId: String
                    _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
                    val _tmpFolder: String
                    _tmpFolder = _stmt.getText(_columnIndexOfFolder)
                    val _tmpUidValidity: Long
                    _tmpUidValidity = _stmt.getLong(_columnIndexOfUidValidity)
                    val _tmpUidNext: Long
                    _tmpUidNext = _stmt.getLong(_columnIndexOfUidNext)
                    val _tmpLastUidSeen: Long
                    _tmpLastUidSeen = _stmt.getLong(_columnIndexOfLastUidSeen)
                    val _tmpHighestModSeq: Long?
                    if (_stmt.isNull(_columnIndexOfHighestModSeq)) {
                        _tmpHighestModSeq = null
                    } else {
                        _tmpHighestModSeq = _stmt.getLong(_columnIndexOfHighestModSeq)
                    }
                    val _tmpUnreadCount: Int
                    // The column is read as a Long and narrowed with toInt, which keeps only the
                    // low 32 bits.
                    _tmpUnreadCount = _stmt.getLong(_columnIndexOfUnreadCount).toInt()
                    val _tmpLastSyncAt: Long
                    _tmpLastSyncAt = _stmt.getLong(_columnIndexOfLastSyncAt)
                    val _tmpSubscribed: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfSubscribed).toInt()
                    // Any nonzero stored value reads as true, so 1 gives true and 0 gives false.
                    _tmpSubscribed = _tmp != 0
                    val _tmpLastMissedCheckAt: Long?
                    if (_stmt.isNull(_columnIndexOfLastMissedCheckAt)) {
                        _tmpLastMissedCheckAt = null
                    } else {
                        _tmpLastMissedCheckAt = _stmt.getLong(_columnIndexOfLastMissedCheckAt)
                    }
                    _result = CoreUidState(_tmpAccountId, _tmpFolder, _tmpUidValidity, _tmpUidNext, _tmpLastUidSeen, _tmpHighestModSeq, _tmpUnreadCount, _tmpLastSyncAt, _tmpSubscribed, _tmpLastMissedCheckAt)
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
     * Removes the row for one folder, and finding no matching row is not an error.
     */
    public override suspend fun delete(accountId: String, folder: String) {
        val _sql: String = "DELETE FROM core_uid_state WHERE accountId = ? AND folder = ?"
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                _stmt.bindText(1, accountId)
                _stmt.bindText(2, folder)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Removes the rows of every folder of the account.
     */
    public override suspend fun deleteAll(accountId: String) {
        val _sql: String = "DELETE FROM core_uid_state WHERE accountId = ?"
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                _stmt.bindText(1, accountId)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Moves all rows of oldAccountId to newAccountId. The SET value binds first because its
     * placeholder comes before the WHERE one.
     */
    public override suspend fun updateAccountId(oldAccountId: String, newAccountId: String) {
        val _sql: String = "UPDATE core_uid_state SET accountId = ? WHERE accountId = ?"
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                _stmt.bindText(1, newAccountId)
                _stmt.bindText(2, oldAccountId)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Changes only lastMissedCheckAt on an existing row, and unlike upsert it creates no row when
     * none matches.
     */
    public override suspend fun updateLastMissedCheck(
        accountId: String,
        folder: String,
        ts: Long,
    ) {
        val _sql: String = "UPDATE core_uid_state SET lastMissedCheckAt = ? WHERE accountId = ? AND folder = ?"
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                _stmt.bindLong(1, ts)
                _stmt.bindText(2, accountId)
                _stmt.bindText(3, folder)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    public companion object {
        /**
         * Empty because every column maps to text, integer or null without a converter.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}

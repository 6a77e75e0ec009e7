/*
 * Stores and reads folder rows of the core_folder table for one Room database, turning each row
 * into a CoreFolderRow and back, and runs a few statements that touch the related core_uid_state,
 * core_pending_action, core_message and core_message_pending tables. Two adapters are built once
 * in init: one writes rows with insert-or-replace and one updates a row by id, and both bind the
 * same eleven columns in the same order. The read methods bind their arguments, find column
 * positions by name and rebuild each row field by field. Apart from renameFolder and the
 * companion, each method runs its work through performSuspending or createFlow on the shared
 * database; writes run inside a transaction and reads run read-only. The rename helpers each
 * change one table by account and old name, while renameFolder runs the base class's steps inside
 * one outer transaction.
 */
package com.obralix.coremail.db.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.obralix.coremail.db.entity.CoreFolderRow
import com.obralix.coremail.db.entity.FolderLatestStat
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Silences these compiler warnings for the whole class; it changes nothing at run time.
 */
@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "REDUNDANT_PROJECTION", "USELESS_CAST"])
class CoreFolderRowDao_Impl(database: RoomDatabase) : CoreFolderRowDao() {
    /**
     * Shared by every method; each call asks it for a connection instead of holding one, so no
     * connection outlives a single call.
     */
    private val __db: RoomDatabase

    /**
     * Built once and reused by upsertAll, so the insert text and its bind order are fixed for the
     * life of this object.
     */
    private val insertAdapterOfCoreFolderRow: EntityInsertAdapter<CoreFolderRow>

    /**
     * Built once and reused by update; its bind order must match the placeholders in its UPDATE
     * text, id last.
     */
    private val updateAdapterOfCoreFolderRow: EntityDeleteOrUpdateAdapter<CoreFolderRow>

    init {
        this.__db = database
        // Binds the eleven columns in the order of the column list in createQuery; changing one
        // without the other shifts every value into the wrong column.
        this.insertAdapterOfCoreFolderRow = object : EntityInsertAdapter<CoreFolderRow>() {
            // OR REPLACE deletes any row that clashes on a unique key and writes the new one in
            // its place. nullif(?, 0) sends an id of 0 as NULL, so a new CoreFolderRow with id 0
            // is inserted without an id of its own and SQLite picks one when id is the table's
            // integer primary key.
            override fun createQuery(): String = "INSERT OR REPLACE INTO `core_folder` (`id`,`accountId`,`name`,`type`,`unreadCount`,`totalCount`,`uidValidity`,`uidNext`,`highestModSeq`,`removed`,`lastSyncAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)"

            override fun bind(statement: SQLiteStatement, entity: CoreFolderRow) {
                // Bound as is; the nullif in the SQL, not this line, turns 0 into NULL.
                statement.bindLong(index = 1, value = entity.id)
                statement.bindText(index = 2, value = entity.accountId)
                statement.bindText(index = 3, value = entity.name)
                statement.bindText(index = 4, value = entity.type)
                // The two counts are Int in the row and are widened to Long for SQLite, which
                // stores all integers as 64-bit values.
                statement.bindLong(index = 5, value = entity.unreadCount.toLong())
                statement.bindLong(index = 6, value = entity.totalCount.toLong())
                statement.bindLong(index = 7, value = entity.uidValidity)
                statement.bindLong(index = 8, value = entity.uidNext)
                // highestModSeq is the only nullable column written here; a null is kept as SQL
                // NULL, not 0, so "no value" and zero stay apart and the IS NOT test in
                // findFolderUpdate can tell them apart.
                val _tmpHighestModSeq: Long? = entity.highestModSeq
                if (_tmpHighestModSeq == null) {
                    statement.bindNull(index = 9)
                } else {
                    statement.bindLong(index = 9, value = _tmpHighestModSeq)
                }
                // SQLite has no boolean type, so removed is stored as 1 for true and 0 for false;
                // the reads treat any nonzero value as true.
                statement.bindLong(
                    index = 10,
                    value = if (entity.removed) 1L else 0L
                                               )
                statement.bindLong(index = 11, value = entity.lastSyncAt)
            }
        }
        // Its bind writes the same eleven values as the insert adapter and adds the id a twelfth
        // time for the WHERE clause.
        this.updateAdapterOfCoreFolderRow = object : EntityDeleteOrUpdateAdapter<CoreFolderRow>() {
            // OR ABORT stops this one statement when a constraint fails and undoes its change,
            // leaving earlier statements of the transaction in place. The row is found by id, so a
            // CoreFolderRow whose id matches no row changes nothing.
            override fun createQuery(): String = "UPDATE OR ABORT `core_folder` SET `id` = ?,`accountId` = ?,`name` = ?,`type` = ?,`unreadCount` = ?,`totalCount` = ?,`uidValidity` = ?,`uidNext` = ?,`highestModSeq` = ?,`removed` = ?,`lastSyncAt` = ? WHERE `id` = ?"

            override fun bind(statement: SQLiteStatement, entity: CoreFolderRow) {
                // Placeholder 1 sets id to the value it already has, because placeholder 12
                // selects the row by that same id; an id is never moved by this update.
                statement.bindLong(index = 1, value = entity.id)
                statement.bindText(index = 2, value = entity.accountId)
                statement.bindText(index = 3, value = entity.name)
                statement.bindText(index = 4, value = entity.type)
                statement.bindLong(index = 5, value = entity.unreadCount.toLong())
                statement.bindLong(index = 6, value = entity.totalCount.toLong())
                statement.bindLong(index = 7, value = entity.uidValidity)
                statement.bindLong(index = 8, value = entity.uidNext)
                val _tmpHighestModSeq: Long? = entity.highestModSeq
                if (_tmpHighestModSeq == null) {
                    statement.bindNull(index = 9)
                } else {
                    statement.bindLong(index = 9, value = _tmpHighestModSeq)
                }
                statement.bindLong(
                    index = 10,
                    value = if (entity.removed) 1L else 0L
                                               )
                statement.bindLong(index = 11, value = entity.lastSyncAt)
                // Must be the same id as at placeholder 1; giving it a different value would
                // target one row and rewrite its id.
                statement.bindLong(index = 12, value = entity.id)
            }
        }
    }

    /**
     * Writes every row of the collection in one write transaction, so a failure partway rolls back
     * the rows already written by this call. An empty collection writes nothing.
     */
    override suspend fun upsertAll(rows: Collection<CoreFolderRow>) {
        return performSuspending(db = this.__db, isReadOnly = false, inTransaction = true) { _connection: SQLiteConnection ->
            this@CoreFolderRowDao_Impl.insertAdapterOfCoreFolderRow.insert(
                connection = _connection,
                entities = rows
                                                                          )
        }
    }

    /**
     * Runs the update adapter for one row inside a write transaction; the count of changed rows
     * that the adapter returns is dropped here, so callers cannot tell whether a row matched.
     */
    override suspend fun update(row: CoreFolderRow) {
        return performSuspending(db = this.__db, isReadOnly = false, inTransaction = true) { _connection: SQLiteConnection ->
            this@CoreFolderRowDao_Impl.updateAdapterOfCoreFolderRow.handle(
                connection = _connection,
                entity = row
                                                                          )
        }
    }

    /**
     * Moves every core_folder row of the old account id to the new one in a single statement; rows
     * of other tables keep the old id. If no row has the old id, nothing changes.
     */
    override suspend fun updateAccountId(oldAccountId: String, newAccountId: String) {
        return performSuspending(db = this.__db, isReadOnly = false, inTransaction = true) { _connection: SQLiteConnection ->
            val _stmt: SQLiteStatement = _connection.prepare(sql = "UPDATE core_folder SET accountId = ? WHERE accountId = ?")
            try {
                var _argIndex: Int = 1
                _stmt.bindText(index = _argIndex, value = newAccountId)
                _argIndex = 2
                _stmt.bindText(index = _argIndex, value = oldAccountId)
                // One step runs the whole UPDATE; it returns no result rows, so the step's return
                // value is not needed.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Returns every row of the account, including rows marked removed, in no set order, since the
     * query has no ORDER BY.
     */
    override suspend fun listAll(accountId: String): List<CoreFolderRow> {
        val _sql: String = "SELECT * FROM core_folder WHERE accountId = ?"
        return performSuspending(db = this.__db, isReadOnly = true, inTransaction = false) { _connection: SQLiteConnection ->
            val _stmt: SQLiteStatement = _connection.prepare(sql = _sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(index = _argIndex, value = accountId)
                // Positions are looked up by name from the SELECT * result, so the order of
                // columns in the table does not matter; a column missing from the table makes this
                // throw before any row is read.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
                val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
                val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
                val _columnIndexOfUnreadCount: Int = getColumnIndexOrThrow(_stmt, "unreadCount")
                val _columnIndexOfTotalCount: Int = getColumnIndexOrThrow(_stmt, "totalCount")
                val _columnIndexOfUidValidity: Int = getColumnIndexOrThrow(_stmt, "uidValidity")
                val _columnIndexOfUidNext: Int = getColumnIndexOrThrow(_stmt, "uidNext")
                val _columnIndexOfHighestModSeq: Int = getColumnIndexOrThrow(_stmt, "highestModSeq")
                val _columnIndexOfRemoved: Int = getColumnIndexOrThrow(_stmt, "removed")
                val _columnIndexOfLastSyncAt: Int = getColumnIndexOrThrow(_stmt, "lastSyncAt")
                val _result: MutableList<CoreFolderRow> = mutableListOf<CoreFolderRow>()
                // step returns true once per result row and false after the last one, so the loop
                // reads each row exactly once.
                while (_stmt.step()) {
                    val _item: CoreFolderRow
                    val _tmpId: Long = _stmt.getLong(index = _columnIndexOfId)
                    val _tmpAccountId: String = _stmt.getText(index = _columnIndexOfAccountId)
                    val _tmpName: String = _stmt.getText(index = _columnIndexOfName)
                    val _tmpType: String = _stmt.getText(index = _columnIndexOfType)
                    // Counts are read as 64-bit values and narrowed back to Int to fit the row
                    // type.
                    val _tmpUnreadCount: Int = _stmt.getLong(index = _columnIndexOfUnreadCount).toInt()
                    val _tmpTotalCount: Int = _stmt.getLong(index = _columnIndexOfTotalCount).toInt()
                    val _tmpUidValidity: Long = _stmt.getLong(index = _columnIndexOfUidValidity)
                    val _tmpUidNext: Long = _stmt.getLong(index = _columnIndexOfUidNext)
                    // Checked before reading because getLong would give 0 for a NULL column, which
                    // would lose the null written by the adapters.
                    val _tmpHighestModSeq: Long?
                    if (_stmt.isNull(index = _columnIndexOfHighestModSeq)) {
                        _tmpHighestModSeq = null
                    } else {
                        _tmpHighestModSeq = _stmt.getLong(index = _columnIndexOfHighestModSeq)
                    }
                    val _tmpRemoved: Boolean
                    // Any nonzero stored value counts as removed; for example 1 and 2 both give
                    // true, and only 0 gives false.
                    _tmpRemoved = _stmt.getLong(index = _columnIndexOfRemoved).toInt() != 0
                    val _tmpLastSyncAt: Long = _stmt.getLong(index = _columnIndexOfLastSyncAt)
                    _item =
                        CoreFolderRow(
                            id = _tmpId,
                            accountId = _tmpAccountId,
                            name = _tmpName,
                            type = _tmpType,
                            unreadCount = _tmpUnreadCount,
                            totalCount = _tmpTotalCount,
                            uidValidity = _tmpUidValidity,
                            uidNext = _tmpUidNext,
                            highestModSeq = _tmpHighestModSeq,
                            removed = _tmpRemoved,
                            lastSyncAt = _tmpLastSyncAt,
                        )
                    _result.add(element = _item)
                }
                // With no matching rows the loop never runs and an empty list is returned, not
                // null.
                _result
            } finally {
                // Closed in finally so the prepared statement is released even when binding, a
                // column lookup or a read throws.
                _stmt.close()
            }
        }
    }

    /**
     * Matches the name exactly and does not skip removed rows. LIMIT 1 without ORDER BY means that
     * if several rows share the account and name, which one comes back is not set.
     */
    override suspend fun findByName(accountId: String, name: String): CoreFolderRow? {
        val _sql: String = "SELECT * FROM core_folder WHERE accountId = ? AND name = ? LIMIT 1"
        return performSuspending(db = this.__db, isReadOnly = true, inTransaction = false) { _connection: SQLiteConnection ->
            val _stmt: SQLiteStatement = _connection.prepare(sql = _sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(index = _argIndex, value = accountId)
                _argIndex = 2
                _stmt.bindText(index = _argIndex, value = name)
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
                val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
                val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
                val _columnIndexOfUnreadCount: Int = getColumnIndexOrThrow(_stmt, "unreadCount")
                val _columnIndexOfTotalCount: Int = getColumnIndexOrThrow(_stmt, "totalCount")
                val _columnIndexOfUidValidity: Int = getColumnIndexOrThrow(_stmt, "uidValidity")
                val _columnIndexOfUidNext: Int = getColumnIndexOrThrow(_stmt, "uidNext")
                val _columnIndexOfHighestModSeq: Int = getColumnIndexOrThrow(_stmt, "highestModSeq")
                val _columnIndexOfRemoved: Int = getColumnIndexOrThrow(_stmt, "removed")
                val _columnIndexOfLastSyncAt: Int = getColumnIndexOrThrow(_stmt, "lastSyncAt")
                val _result: CoreFolderRow?
                if (_stmt.step()) {
                    val _tmpId: Long = _stmt.getLong(index = _columnIndexOfId)
                    val _tmpAccountId: String = _stmt.getText(index = _columnIndexOfAccountId)
                    val _tmpName: String = _stmt.getText(index = _columnIndexOfName)
                    val _tmpType: String = _stmt.getText(index = _columnIndexOfType)
                    val _tmpUnreadCount: Int = _stmt.getLong(index = _columnIndexOfUnreadCount).toInt()
                    val _tmpTotalCount: Int = _stmt.getLong(index = _columnIndexOfTotalCount).toInt()
                    val _tmpUidValidity: Long = _stmt.getLong(index = _columnIndexOfUidValidity)
                    val _tmpUidNext: Long = _stmt.getLong(index = _columnIndexOfUidNext)
                    val _tmpHighestModSeq: Long?
                    if (_stmt.isNull(index = _columnIndexOfHighestModSeq)) {
                        _tmpHighestModSeq = null
                    } else {
                        _tmpHighestModSeq = _stmt.getLong(index = _columnIndexOfHighestModSeq)
                    }
                    val _tmpRemoved: Boolean
                    _tmpRemoved = _stmt.getLong(index = _columnIndexOfRemoved).toInt() != 0
                    val _tmpLastSyncAt: Long = _stmt.getLong(index = _columnIndexOfLastSyncAt)
                    _result =
                        CoreFolderRow(
                            id = _tmpId,
                            accountId = _tmpAccountId,
                            name = _tmpName,
                            type = _tmpType,
                            unreadCount = _tmpUnreadCount,
                            totalCount = _tmpTotalCount,
                            uidValidity = _tmpUidValidity,
                            uidNext = _tmpUidNext,
                            highestModSeq = _tmpHighestModSeq,
                            removed = _tmpRemoved,
                            lastSyncAt = _tmpLastSyncAt,
                        )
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
     * Unlike findByName, rows with removed set are skipped, so a removed folder of the asked type
     * is never returned; the result is null if only removed rows match.
     */
    override suspend fun findByType(accountId: String, type: String): CoreFolderRow? {
        val _sql: String = "SELECT * FROM core_folder WHERE accountId = ? AND type = ? AND removed = 0 LIMIT 1"
        return performSuspending(db = this.__db, isReadOnly = true, inTransaction = false) { _connection: SQLiteConnection ->
            val _stmt: SQLiteStatement = _connection.prepare(sql = _sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(index = _argIndex, value = accountId)
                _argIndex = 2
                _stmt.bindText(index = _argIndex, value = type)
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
                val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
                val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
                val _columnIndexOfUnreadCount: Int = getColumnIndexOrThrow(_stmt, "unreadCount")
                val _columnIndexOfTotalCount: Int = getColumnIndexOrThrow(_stmt, "totalCount")
                val _columnIndexOfUidValidity: Int = getColumnIndexOrThrow(_stmt, "uidValidity")
                val _columnIndexOfUidNext: Int = getColumnIndexOrThrow(_stmt, "uidNext")
                val _columnIndexOfHighestModSeq: Int = getColumnIndexOrThrow(_stmt, "highestModSeq")
                val _columnIndexOfRemoved: Int = getColumnIndexOrThrow(_stmt, "removed")
                val _columnIndexOfLastSyncAt: Int = getColumnIndexOrThrow(_stmt, "lastSyncAt")
                val _result: CoreFolderRow?
                if (_stmt.step()) {
                    val _tmpId: Long = _stmt.getLong(index = _columnIndexOfId)
                    val _tmpAccountId: String = _stmt.getText(index = _columnIndexOfAccountId)
                    val _tmpName: String = _stmt.getText(index = _columnIndexOfName)
                    val _tmpType: String = _stmt.getText(index = _columnIndexOfType)
                    val _tmpUnreadCount: Int = _stmt.getLong(index = _columnIndexOfUnreadCount).toInt()
                    val _tmpTotalCount: Int = _stmt.getLong(index = _columnIndexOfTotalCount).toInt()
                    val _tmpUidValidity: Long = _stmt.getLong(index = _columnIndexOfUidValidity)
                    val _tmpUidNext: Long = _stmt.getLong(index = _columnIndexOfUidNext)
                    val _tmpHighestModSeq: Long?
                    if (_stmt.isNull(index = _columnIndexOfHighestModSeq)) {
                        _tmpHighestModSeq = null
                    } else {
                        _tmpHighestModSeq = _stmt.getLong(index = _columnIndexOfHighestModSeq)
                    }
                    val _tmpRemoved: Boolean
                    _tmpRemoved = _stmt.getLong(index = _columnIndexOfRemoved).toInt() != 0
                    val _tmpLastSyncAt: Long = _stmt.getLong(index = _columnIndexOfLastSyncAt)
                    _result =
                        CoreFolderRow(
                            id = _tmpId,
                            accountId = _tmpAccountId,
                            name = _tmpName,
                            type = _tmpType,
                            unreadCount = _tmpUnreadCount,
                            totalCount = _tmpTotalCount,
                            uidValidity = _tmpUidValidity,
                            uidNext = _tmpUidNext,
                            highestModSeq = _tmpHighestModSeq,
                            removed = _tmpRemoved,
                            lastSyncAt = _tmpLastSyncAt,
                        )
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
     * Returns a Flow that emits the account's folders that are not removed, sorted by name, and
     * emits a fresh list when core_folder changes.
     */
    override fun observeAccount(accountId: String): Flow<List<CoreFolderRow>> {
        val _sql: String =
            "SELECT * FROM core_folder WHERE accountId = ? AND removed = 0 ORDER BY name"
        // Only core_folder is watched, so changes to other tables do not trigger a new list even
        // when they matter to the caller.
        return createFlow(db = this.__db, inTransaction = false, tableNames = arrayOf<String>("core_folder")) { _connection: SQLiteConnection ->
            val _stmt: SQLiteStatement = _connection.prepare(sql = _sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(index = _argIndex, value = accountId)
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
                val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
                val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
                val _columnIndexOfUnreadCount: Int = getColumnIndexOrThrow(_stmt, "unreadCount")
                val _columnIndexOfTotalCount: Int = getColumnIndexOrThrow(_stmt, "totalCount")
                val _columnIndexOfUidValidity: Int = getColumnIndexOrThrow(_stmt, "uidValidity")
                val _columnIndexOfUidNext: Int = getColumnIndexOrThrow(_stmt, "uidNext")
                val _columnIndexOfHighestModSeq: Int = getColumnIndexOrThrow(_stmt, "highestModSeq")
                val _columnIndexOfRemoved: Int = getColumnIndexOrThrow(_stmt, "removed")
                val _columnIndexOfLastSyncAt: Int = getColumnIndexOrThrow(_stmt, "lastSyncAt")
                // Each emission is a new list built from a fresh run of the query.
                val _result: MutableList<CoreFolderRow> = mutableListOf<CoreFolderRow>()
                while (_stmt.step()) {
                    val _item: CoreFolderRow
                    val _tmpId: Long = _stmt.getLong(index = _columnIndexOfId)
                    val _tmpAccountId: String = _stmt.getText(index = _columnIndexOfAccountId)
                    val _tmpName: String = _stmt.getText(index = _columnIndexOfName)
                    val _tmpType: String = _stmt.getText(index = _columnIndexOfType)
                    val _tmpUnreadCount: Int = _stmt.getLong(index = _columnIndexOfUnreadCount).toInt()
                    val _tmpTotalCount: Int = _stmt.getLong(index = _columnIndexOfTotalCount).toInt()
                    val _tmpUidValidity: Long = _stmt.getLong(index = _columnIndexOfUidValidity)
                    val _tmpUidNext: Long = _stmt.getLong(index = _columnIndexOfUidNext)
                    val _tmpHighestModSeq: Long?
                    if (_stmt.isNull(index = _columnIndexOfHighestModSeq)) {
                        _tmpHighestModSeq = null
                    } else {
                        _tmpHighestModSeq = _stmt.getLong(index = _columnIndexOfHighestModSeq)
                    }
                    val _tmpRemoved: Boolean
                    _tmpRemoved = _stmt.getLong(index = _columnIndexOfRemoved).toInt() != 0
                    val _tmpLastSyncAt: Long = _stmt.getLong(index = _columnIndexOfLastSyncAt)
                    _item =
                        CoreFolderRow(
                            id = _tmpId,
                            accountId = _tmpAccountId,
                            name = _tmpName,
                            type = _tmpType,
                            unreadCount = _tmpUnreadCount,
                            totalCount = _tmpTotalCount,
                            uidValidity = _tmpUidValidity,
                            uidNext = _tmpUidNext,
                            highestModSeq = _tmpHighestModSeq,
                            removed = _tmpRemoved,
                            lastSyncAt = _tmpLastSyncAt,
                        )
                    _result.add(element = _item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    // Runs the base class's rename steps inside one transaction.
    override suspend fun renameFolder(accountId: String, old: String, new: String) {
        performInTransactionSuspending(db = this.__db) {
            // super calls the base class's own renameFolder body, not this override, so the call
            // does not loop back here.
            super@CoreFolderRowDao_Impl.renameFolder(accountId, old, new)
        }
    }

    /**
     * Deletes every folder row of the account, removed or not; rows in other tables are not
     * touched.
     */
    override suspend fun deleteAll(accountId: String) {
        val _sql: String = "DELETE FROM core_folder WHERE accountId = ?"
        return performSuspending(db = this.__db, isReadOnly = false, inTransaction = true) { _connection: SQLiteConnection ->
            val _stmt: SQLiteStatement = _connection.prepare(sql = _sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(index = _argIndex, value = accountId)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Deletes one row by id; an id that matches no row changes nothing and raises no error.
     */
    override suspend fun deleteFolder(id: Long) {
        val _sql: String = "DELETE FROM core_folder WHERE id = ?"
        return performSuspending(db = this.__db, isReadOnly = false, inTransaction = true) { _connection: SQLiteConnection ->
            val _stmt: SQLiteStatement = _connection.prepare(sql = _sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(index = _argIndex, value = id)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Counts all rows of the account, including removed ones.
     */
    override suspend fun count(accountId: String): Int {
        val _sql: String = "SELECT COUNT(*) FROM core_folder WHERE accountId = ?"
        return performSuspending(db = this.__db, isReadOnly = true, inTransaction = false) { _connection: SQLiteConnection ->
            val _stmt: SQLiteStatement = _connection.prepare(sql = _sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(index = _argIndex, value = accountId)
                val _result: Int
                // COUNT(*) returns one row even when nothing matches, so an account with no
                // folders gives 0 from that row; the else branch also gives 0.
                if (_stmt.step()) {
                    // Result columns are numbered from 0, while the bind placeholders above start
                    // at 1.
                    _result = _stmt.getLong(index = 0).toInt()
                } else {
                    _result = 0
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Returns the names of folders whose stored values differ from the matching core_uid_state row
     * of the same account and name.
     */
    override suspend fun findFolderUpdate(accountId: String): List<String> {
        // A folder is listed when uidNext, highestModSeq or unreadCount differs; for example a
        // folder with uidNext 120 against a state row with 118 is listed. IS NOT treats two NULLs
        // as equal and NULL against a number as different. The inner join drops folders that have
        // no state row.
        val _sql: String = "SELECT name FROM core_folder f INNER JOIN core_uid_state s ON f.name = s.folder AND f.accountId = s.accountId WHERE f.accountId = ? AND (f.uidNext != s.uidNext OR f.highestModSeq IS NOT s.highestModSeq OR f.unreadCount != s.unreadCount)"
        return performSuspending(db = this.__db, isReadOnly = true, inTransaction = false) { _connection: SQLiteConnection ->
            val _stmt: SQLiteStatement = _connection.prepare(sql = _sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(index = _argIndex, value = accountId)
                val _result: MutableList<String> = mutableListOf<String>()
                while (_stmt.step()) {
                    // The query selects only the name, so it is always column 0.
                    val _item: String = _stmt.getText(index = 0)
                    _result.add(element = _item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Renames the folder in pending actions of the account, changing the folder and targetFolder
     * columns separately.
     */
    override suspend fun renameFolderInPending(accountId: String, old: String, new: String) {
        // Each CASE keeps a column that does not hold the old name; for example, renaming A to C
        // on a row with folder A and targetFolder B gives folder C and targetFolder B. Every
        // matched row whose state is 4 is set to 1, and other states are kept.
        val _sql: String = "UPDATE core_pending_action SET folder = CASE WHEN folder = ? THEN ? ELSE folder END, targetFolder = CASE WHEN targetFolder = ? THEN ? ELSE targetFolder END, state = CASE WHEN state = 4 THEN 1 ELSE state END WHERE accountId = ? AND (folder = ? OR targetFolder = ?)"
        return performSuspending(db = this.__db, isReadOnly = false, inTransaction = true) { _connection: SQLiteConnection ->
            val _stmt: SQLiteStatement = _connection.prepare(sql = _sql)
            try {
                // Both folder columns are renamed; the old name is bound again for the WHERE clause.
                _stmt.bindText(index = 1, value = old)
                _stmt.bindText(index = 2, value = new)
                _stmt.bindText(index = 3, value = old)
                _stmt.bindText(index = 4, value = new)
                _stmt.bindText(index = 5, value = accountId)
                _stmt.bindText(index = 6, value = old)
                _stmt.bindText(index = 7, value = old)
                // One step runs the whole UPDATE over all matching rows.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Finds the message with the highest UID in one folder of the account, among rows whose status
     * equals the number in the query, and returns null when there is none.
     */
    override suspend fun latestMessage(accountId: String, folderName: String): FolderLatestStat? {
        // The aliases name, uid and messageId put the columns in that order; ORDER BY UID DESC
        // with LIMIT 1 keeps only the largest UID.
        val _sql: String = "SELECT folder as name, UID uid, msgHeaderId messageId FROM core_message WHERE accountId = ? AND folder = ? AND status = 2147483647 ORDER BY UID DESC LIMIT 1"
        return performSuspending(db = this.__db, isReadOnly = true, inTransaction = false) { _connection: SQLiteConnection ->
            val _stmt: SQLiteStatement = _connection.prepare(sql = _sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(index = _argIndex, value = accountId)
                _argIndex = 2
                _stmt.bindText(index = _argIndex, value = folderName)
                // Positions are fixed to the order of the SELECT list instead of being looked up
                // by name, so the select list and these three values must change together.
                val _columnIndexOfName: Int = 0
                val _columnIndexOfUid: Int = 1
                val _columnIndexOfMessageId: Int = 2
                val _result: FolderLatestStat?
                if (_stmt.step()) {
                    val _tmpName: String = _stmt.getText(index = _columnIndexOfName)
                    val _tmpUid: Long = _stmt.getLong(index = _columnIndexOfUid)
                    val _tmpMessageId: String = _stmt.getText(index = _columnIndexOfMessageId)
                    // The three values are passed by position, so their order must match
                    // FolderLatestStat's constructor.
                    _result = FolderLatestStat(_tmpName, _tmpUid, _tmpMessageId)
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
     * Points pending message rows of the account from the old folder name to the new one; each
     * call runs in its own write transaction, so it is atomic with other rename steps only when
     * its caller wraps them, as renameFolder does.
     */
    override suspend fun renameFolderInGhostMessages(accountId: String, old: String, new: String) {
        val _sql: String = "UPDATE core_message_pending SET folder = ? WHERE accountId = ? AND folder = ?"
        return performSuspending(db = this.__db, isReadOnly = false, inTransaction = true) { _connection: SQLiteConnection ->
            val _stmt: SQLiteStatement = _connection.prepare(sql = _sql)
            try {
                // Placeholders are filled in SQL order: the new name for SET, then the account and
                // the old name for WHERE.
                _stmt.bindText(index = 1, value = new)
                _stmt.bindText(index = 2, value = accountId)
                _stmt.bindText(index = 3, value = old)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Renames the folder row itself; rows of other tables keep the old name unless their own
     * rename step also runs.
     */
    override suspend fun renameFolderInRows(accountId: String, old: String, new: String) {
        val _sql: String = "UPDATE core_folder SET name = ? WHERE accountId = ? AND name = ?"
        return performSuspending(db = this.__db, isReadOnly = false, inTransaction = true) { _connection: SQLiteConnection ->
            val _stmt: SQLiteStatement = _connection.prepare(sql = _sql)
            try {
                _stmt.bindText(index = 1, value = new)
                _stmt.bindText(index = 2, value = accountId)
                _stmt.bindText(index = 3, value = old)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Renames the folder in core_uid_state; findFolderUpdate joins on that name, so a folder
     * renamed here but not in core_folder, or the other way round, drops out of its result.
     */
    override suspend fun renameFolderInUidState(accountId: String, old: String, new: String) {
        val _sql: String = "UPDATE core_uid_state SET folder = ? WHERE accountId = ? AND folder = ?"
        return performSuspending(db = this.__db, isReadOnly = false, inTransaction = true) { _connection: SQLiteConnection ->
            val _stmt: SQLiteStatement = _connection.prepare(sql = _sql)
            try {
                _stmt.bindText(index = 1, value = new)
                _stmt.bindText(index = 2, value = accountId)
                _stmt.bindText(index = 3, value = old)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Renames the folder on every message of the account that has the old name; latestMessage
     * looks messages up by this column.
     */
    override suspend fun renameFolderInMessages(accountId: String, old: String, new: String) {
        val _sql: String = "UPDATE core_message SET folder = ? WHERE accountId = ? AND folder = ?"
        return performSuspending(db = this.__db, isReadOnly = false, inTransaction = true) { _connection: SQLiteConnection ->
            val _stmt: SQLiteStatement = _connection.prepare(sql = _sql)
            try {
                _stmt.bindText(index = 1, value = new)
                _stmt.bindText(index = 2, value = accountId)
                _stmt.bindText(index = 3, value = old)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Returns the account's folders whose type is anything but CUSTOM, including removed rows, in
     * no set order.
     */
    override suspend fun typeMailBox(accountId: String): List<CoreFolderRow> {
        // CUSTOM is written into the SQL text, not bound, so only this exact spelling and case is
        // excluded.
        val _sql: String = "SELECT * FROM core_folder WHERE accountId = ? AND type != 'CUSTOM'"
        return performSuspending(db = this.__db, isReadOnly = true, inTransaction = false) { _connection: SQLiteConnection ->
            val _stmt: SQLiteStatement = _connection.prepare(sql = _sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(index = _argIndex, value = accountId)
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
                val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
                val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
                val _columnIndexOfUnreadCount: Int = getColumnIndexOrThrow(_stmt, "unreadCount")
                val _columnIndexOfTotalCount: Int = getColumnIndexOrThrow(_stmt, "totalCount")
                val _columnIndexOfUidValidity: Int = getColumnIndexOrThrow(_stmt, "uidValidity")
                val _columnIndexOfUidNext: Int = getColumnIndexOrThrow(_stmt, "uidNext")
                val _columnIndexOfHighestModSeq: Int = getColumnIndexOrThrow(_stmt, "highestModSeq")
                val _columnIndexOfRemoved: Int = getColumnIndexOrThrow(_stmt, "removed")
                val _columnIndexOfLastSyncAt: Int = getColumnIndexOrThrow(_stmt, "lastSyncAt")
                val _result: MutableList<CoreFolderRow> = mutableListOf<CoreFolderRow>()
                while (_stmt.step()) {
                    val _item: CoreFolderRow
                    val _tmpId: Long = _stmt.getLong(index = _columnIndexOfId)
                    val _tmpAccountId: String = _stmt.getText(index = _columnIndexOfAccountId)
                    val _tmpName: String = _stmt.getText(index = _columnIndexOfName)
                    val _tmpType: String = _stmt.getText(index = _columnIndexOfType)
                    val _tmpUnreadCount: Int = _stmt.getLong(index = _columnIndexOfUnreadCount).toInt()
                    val _tmpTotalCount: Int = _stmt.getLong(index = _columnIndexOfTotalCount).toInt()
                    val _tmpUidValidity: Long = _stmt.getLong(index = _columnIndexOfUidValidity)
                    val _tmpUidNext: Long = _stmt.getLong(index = _columnIndexOfUidNext)
                    val _tmpHighestModSeq: Long?
                    if (_stmt.isNull(index = _columnIndexOfHighestModSeq)) {
                        _tmpHighestModSeq = null
                    } else {
                        _tmpHighestModSeq = _stmt.getLong(index = _columnIndexOfHighestModSeq)
                    }
                    val _tmpRemoved: Boolean
                    _tmpRemoved = _stmt.getLong(index = _columnIndexOfRemoved).toInt() != 0
                    val _tmpLastSyncAt: Long = _stmt.getLong(index = _columnIndexOfLastSyncAt)
                    _item =
                        CoreFolderRow(
                            id = _tmpId,
                            accountId = _tmpAccountId,
                            name = _tmpName,
                            type = _tmpType,
                            unreadCount = _tmpUnreadCount,
                            totalCount = _tmpTotalCount,
                            uidValidity = _tmpUidValidity,
                            uidNext = _tmpUidNext,
                            highestModSeq = _tmpHighestModSeq,
                            removed = _tmpRemoved,
                            lastSyncAt = _tmpLastSyncAt,
                        )
                    _result.add(element = _item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * No type converters are needed, because every column maps straight to a SQLite integer, text
     * or NULL.
     */
    public companion object {
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}

/*
 * Reads and writes folder rows in core_folders through Room, and renames a folder in every table
 * that stores its name. The abstract members are Room queries. Callers reach them through the
 * inner Func object, which forwards each call to this DAO and adds a batch rename over a map and
 * an upsert that reports failure as a Result. A rename matches rows by account id and old name,
 * inside one Room transaction. Several queries leave out rows whose type is '8'.
 */
package com.obralix.coremail.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.obralix.coremail.db.entity.CoreFolderRow
import com.obralix.coremail.db.entity.FolderLatestStat
import kotlinx.coroutines.flow.Flow
import java.util.concurrent.CancellationException

/**
 * Room access to [com.obralix.coremail.db.entity.CoreFolderRow]; callers go through [Func].
 */
@Dao
abstract class CoreFolderRowDao : DaoFunctions<CoreFolderRowDao.Func> {

    /**
     * Built once on first access and then reused; every Func call forwards to this same DAO
     * instance.
     */
    override val funcs: Func by lazy { Func() }

    /**
     * REPLACE deletes a row whose key already exists and inserts the new one, so upserting the
     * same key twice leaves one row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun upsertAll(rows: Collection<CoreFolderRow>)

    // Phase 1 of [renameFolder]: update core_messages.folder.
    @Query("UPDATE core_messages SET folder = :newName WHERE accountId = :accountId AND folder = :old")
    abstract suspend fun renameFolderInMessages(accountId: String, old: String, newName: String)

    // Phase 2, update core_ghost_messages.folder.
    @Query("UPDATE core_ghost_messages SET folder = :newName WHERE accountId = :accountId AND folder = :old")
    abstract suspend fun renameFolderInGhostMessages(accountId: String, old: String, newName: String)

    // Phase 3, update core_folder_uid_state.folder.
    @Query("UPDATE core_folder_uid_state SET folder = :newName WHERE accountId = :accountId AND folder = :old")
    abstract suspend fun renameFolderInUidState(accountId: String, old: String, newName: String)

    // Phase 4, update core_pending_operations targetFolder.
    @Query("UPDATE core_pending_operations SET targetFolder = :newName WHERE accountId = :accountId AND targetFolder = :old")
    abstract suspend fun renameFolderInPending(accountId: String, old: String, newName: String)

    // Phase 5, update the core_folders row itself.
    @Query("UPDATE core_folders SET name = :newName, fullName = :newName WHERE accountId = :accountId AND name = :old")
    abstract suspend fun renameFolderInRows(accountId: String, old: String, newName: String)

    /**
     * Room runs the five updates in one transaction, so if any statement throws, no table keeps
     * the new name. Each phase touches only rows whose accountId matches and whose folder column
     * equals old.
     */
    @Transaction
    open suspend fun renameFolder(accountId: String, old: String, newName: String) {
        renameFolderInMessages(accountId, old, newName)
        renameFolderInGhostMessages(accountId, old, newName)
        renameFolderInUidState(accountId, old, newName)
        renameFolderInPending(accountId, old, newName)
        // Matches on name only but writes newName to both name and fullName, so a row whose
        // fullName differed from its name ends with both equal.
        renameFolderInRows(accountId, old, newName)
    }

    @Update
    abstract suspend fun update(row: CoreFolderRow)

    /**
     * Re-keys only the folder rows; CoreMessageDao has its own updateAccountId and
     * updatePendingAccountId for message and pending rows.
     */
    @Query("UPDATE core_folders SET accountId = :newAccountId WHERE accountId = :oldAccountId")
    abstract suspend fun updateAccountId(oldAccountId: String, newAccountId: String)

    @Query("DELETE FROM core_folders WHERE accountId = :accountId")
    abstract suspend fun deleteAll(accountId: String)

    @Query("DELETE FROM core_folders WHERE id = :id")
    abstract suspend fun deleteFolder(id: Long)

    /**
     * Picks the row with the largest lastMessageTime among rows whose type is not '8'; LIMIT 1
     * keeps the list to at most one entry, and it is empty when no row qualifies.
     */
    @Query(
        """SELECT * FROM core_folders WHERE accountId = :accountId
              AND type IS NOT '8' ORDER BY lastMessageTime DESC LIMIT 1"""
    )
    abstract suspend fun findFolderUpdate(accountId: String): List<String>

    @Query(
        """SELECT * FROM core_folders 
              WHERE accountId = :accountId AND type = :type LIMIT 1"""
    )
    /**
     * There is no ORDER BY, so when several rows share the type, SQLite decides which one comes
     * back; null when none match.
     */
    abstract suspend fun findByType(accountId: String, type: String): CoreFolderRow?

    @Query("SELECT DISTINCT f.* FROM core_folders f INNER JOIN core_messages m ON f.accountId = m.accountId AND f.name = m.folder WHERE f.accountId = :accountId AND f.type IS NOT '8'")
    /**
     * Returns only non-virtual mailboxes that have at least one message
     * in core_messages.
     */
    abstract suspend fun listAll(accountId: String): List<CoreFolderRow>

    /**
     * Matches the name column, not fullName; null when the account has no such folder.
     */
    @Query("SELECT * FROM core_folders WHERE accountId = :accountId AND name = :name")
    abstract suspend fun findByName(accountId: String, name: String): CoreFolderRow?

    @Query("SELECT COUNT(*) FROM core_folders WHERE accountId = :accountId AND type IS NOT '8'")
    abstract suspend fun count(accountId: String): Int

    /**
     * Compares against the literal 'Inbox' with SQLite's case-sensitive =, so a row named 'INBOX'
     * does not match.
     */
    @Query("SELECT type from core_folders WHERE accountId = :accountId AND name = 'Inbox'")
    abstract suspend fun typeMailBox(accountId: String): List<CoreFolderRow>

    @Query("SELECT name from core_folders WHERE accountId = :accountId AND name = :folderName AND type is not '8'")
    abstract suspend fun latestMessage(accountId: String, folderName: String): FolderLatestStat?

    @Query("SELECT * FROM core_folders WHERE accountId = :accountId ORDER BY name ASC")
    abstract fun observeAccount(accountId: String): Flow<List<CoreFolderRow>>

    inner class Func {
        // Calls must go through room: an unqualified count(accountId) inside Func would resolve to
        // Func.count and call itself.
        private val room = this@CoreFolderRowDao

        suspend fun count(accountId: String): Int = room.count(accountId)

        suspend fun deleteAll(accountId: String) {
            room.deleteAll(accountId)
        }

        suspend fun deleteFolder(id: Long) {
            room.deleteFolder(id)
        }

        suspend fun findByName(accountId: String, name: String): CoreFolderRow? =
            room.findByName(accountId, name)

        suspend fun findByType(accountId: String, type: String): CoreFolderRow? =
            room.findByType(accountId, type)

        suspend fun findFolderUpdate(accountId: String): List<String> =
            room.findFolderUpdate(accountId)

        suspend fun latestMessage(accountId: String, folderName: String): FolderLatestStat? =
            room.latestMessage(accountId, folderName)

        suspend fun listAll(accountId: String): List<CoreFolderRow> = room.listAll(accountId)

        fun observeAccount(accountId: String): Flow<List<CoreFolderRow>> =
            room.observeAccount(accountId)

        suspend fun renameFolder(accountId: String, old: String, newName: String) {
            room.renameFolder(accountId, old, newName)
        }

        suspend fun typeMailBox(accountId: String): List<CoreFolderRow> = room.typeMailBox(accountId)

        suspend fun update(row: CoreFolderRow) {
            room.update(row)
        }

        suspend fun updateAccountId(oldAccountId: String, newAccountId: String) {
            room.updateAccountId(oldAccountId, newAccountId)
        }

        // Each entry is a separate renameFolder call and so a separate transaction; a failure on
        // one entry leaves the earlier entries renamed. Entries run in the map's iteration order,
        // so an ordered map of a to b and then b to c renames the rows first moved to b again, to
        // c.
        suspend fun updateFolderName(accountId: String, names: Map<String, String>) {
            names.forEach { (key, value) -> room.renameFolder(accountId, key, value) }
        }

        // Failures are returned as Result; cancellation is rethrown.
        suspend fun upsertAll(rows: Collection<CoreFolderRow>): Result<Unit> =
            try {
                // Any other Throwable, Errors included, becomes Result.failure, so callers must
                // check the result instead of waiting for an exception.
                room.upsertAll(rows)
                Result.success(Unit)
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                Result.failure(e)
            }
    }
}

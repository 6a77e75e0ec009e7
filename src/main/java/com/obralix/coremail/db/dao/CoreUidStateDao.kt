/*
 * Keeps one sync-state row per account and folder in core_uid_state, accessed through the inner
 * Func wrapper from the lazily built funcs property. Each Func method forwards straight to the
 * matching Room query with no added logic.
 */
package com.obralix.coremail.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.obralix.coremail.db.entity.CoreUidState

@TemplateCustom
@Dao
abstract class CoreUidStateDao : DaoFunctions<CoreUidStateDao.Func> {

    inner class Func {
        private val room: CoreUidStateDao = this@CoreUidStateDao

        suspend fun upsert(state: CoreUidState) = room.upsert(state)
        suspend fun get(accountId: String, folder: String): CoreUidState? = room.get(accountId, folder)
        suspend fun updateAccountId(oldAccountId: String, newAccountId: String) = room.updateAccountId(oldAccountId, newAccountId)
        suspend fun delete(accountId: String, folder: String) = room.delete(accountId, folder)
        suspend fun deleteAll(accountId: String) = room.deleteAll(accountId)
        suspend fun updateLastMissedCheck(accountId: String, folder: String, ts: Long) = room.updateLastMissedCheck(accountId, folder, ts)
    }

    override val funcs: Func by lazy {
        Func()
    }

    /**
     * On a key conflict, SQLite REPLACE deletes the old row and inserts this one, so no field is
     * merged from the old row; every column takes its value from state.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun upsert(state: CoreUidState)

    /**
     * Returns null when no row exists for this account and folder pair.
     */
    @Query("SELECT * FROM core_uid_state WHERE accountId = :accountId AND folder = :folder")
    abstract suspend fun get(accountId: String, folder: String): CoreUidState?

    @Query("UPDATE core_uid_state SET accountId = :newAccountId WHERE accountId = :oldAccountId")
    abstract suspend fun updateAccountId(oldAccountId: String, newAccountId: String)

    /**
     * Removes the state for one folder only, while deleteAll clears every folder of the account.
     */
    @Query("DELETE FROM core_uid_state WHERE accountId = :accountId AND folder = :folder")
    abstract suspend fun delete(accountId: String, folder: String)

    @Query("DELETE FROM core_uid_state WHERE accountId = :accountId")
    abstract suspend fun deleteAll(accountId: String)

    /**
     * Unlike upsert, this creates no row: if the account and folder have no state yet, nothing
     * changes.
     */
    @Query("UPDATE core_uid_state SET lastMissedCheckAt = :ts WHERE accountId = :accountId AND folder = :folder")
    abstract suspend fun updateLastMissedCheck(accountId: String, folder: String, ts: Long)
}

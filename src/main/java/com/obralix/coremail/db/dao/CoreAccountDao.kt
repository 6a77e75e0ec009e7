/*
 * Provides the Room access layer for the core_account table, where every lookup, delete and
 * single-column update selects rows by email. The abstract methods carry the SQL, and Room
 * supplies their bodies. The inner Func class forwards each call unchanged to the enclosing DAO.
 * The DAO exposes Func through the lazy funcs property, which satisfies DaoFunctions.
 */
package com.obralix.coremail.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.obralix.coremail.db.entity.CoreAccount
import kotlinx.coroutines.flow.Flow

@Dao
abstract class CoreAccountDao :
    DaoFunctions<CoreAccountDao.Func> {
    /**
     * ABORT makes an insert that conflicts with an existing row on a unique constraint throw
     * instead of overwriting it, so existing accounts must go through update.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract suspend fun insert(account: CoreAccount)

    /**
     * The row is matched by its primary key, and with REPLACE a constraint conflict deletes the
     * clashing row before writing this one.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun update(account: CoreAccount)

    @Query("DELETE FROM core_account WHERE email = :email")
    abstract suspend fun delete(email: String)

    /**
     * Returns null when no row has this email.
     */
    @Query("SELECT * FROM core_account WHERE email = :email LIMIT 1")
    abstract suspend fun findByEmail(email: String): CoreAccount?

    @Query("SELECT * FROM core_account ORDER BY createdAt ASC")
    abstract suspend fun listAll(): List<CoreAccount>

    /**
     * Emits a new list each time core_account changes, in the same order as listAll.
     */
    @Query("SELECT * FROM core_account ORDER BY createdAt ASC")
    abstract fun observeAll(): Flow<List<CoreAccount>>

    /**
     * This and the following single-column updates change zero rows, and raise no error, when no
     * account has the email.
     */
    @Query("UPDATE core_account SET displayName = :displayName WHERE email = :email")
    abstract suspend fun setDisplayName(email: String, displayName: String?)

    @Query("UPDATE core_account SET status = :status WHERE email = :email")
    abstract suspend fun setStatus(email: String, status: String)

    @Query("UPDATE core_account SET lastSyncAt = :timestamp WHERE email = :email")
    abstract suspend fun setLastSyncAt(email: String, timestamp: Long)

    /**
     * Clears only the bits set in flag: flags 0b1011 with flag 0b0010 becomes 0b1001, and a flag
     * of 0 leaves flags unchanged.
     */
    @Query("UPDATE core_account SET flags = flags & ~:flag WHERE email = :email")
    abstract suspend fun clearFlags(email: String, flag: Int)

    @Query("UPDATE core_account SET createdAt = :createdAt WHERE email = :email")
    abstract suspend fun updateCreatedAt(email: String, createdAt: Long)



    /**
     * Created on first access, then the same instance is reused for this DAO.
     */
    override val funcs: Func by lazy { Func() }

    inner class Func {
        /**
         * Resolves to the enclosing DAO on each access, so Func holds no state of its own.
         */
        private val room
            get() = this@CoreAccountDao

        suspend fun insert(account: CoreAccount) = room.insert(account)
        suspend fun update(account: CoreAccount) = room.update(account)
        suspend fun delete(email: String) = room.delete(email)
        suspend fun findByEmail(email: String) = room.findByEmail(email)
        suspend fun listAll() = room.listAll()
        fun observeAll() = room.observeAll()
        suspend fun setDisplayName(email: String, displayName: String?) = room.setDisplayName(email, displayName)
        suspend fun setStatus(email: String, status: String) = room.setStatus(email, status)
        suspend fun setLastSyncAt(email: String, timestamp: Long) = room.setLastSyncAt(email, timestamp)
        suspend fun clearFlags(email: String, flag: Int) = room.clearFlags(email, flag)
        suspend fun updateCreatedAt(email: String, createdAt: Long) = room.updateCreatedAt(email, createdAt)
    }
}

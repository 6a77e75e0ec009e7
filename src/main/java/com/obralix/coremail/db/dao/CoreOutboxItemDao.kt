/*
 * Room data access for outbox items. The abstract methods run SQL against core_outbox_items, and
 * the inner Func class wraps them, turning row counts into Booleans and Throwables into CoreError.
 * Rows move between integer states. Rows in state 1 count as pending. A state-2 row counts as
 * pending again once its updatedAt is at or before a cutoff the caller passes in. A row can be
 * moved into state 2 only from state 1, so the Boolean result tells the caller whether its call
 * claimed the row.
 */
package com.obralix.coremail.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.obralix.coremail.db.entity.CoreOutboxItem
import kotlinx.coroutines.flow.Flow
import unnamed.CoreError

@Dao
abstract class CoreOutboxItemDao : DaoFunctions<CoreOutboxItemDao.Func> {

    /**
     * Created lazily on first access, so each DAO instance holds one Func.
     */
    override val funcs: Func by lazy { Func() }

    inner class Func {

        /**
         * Points at the outer DAO, so each Func call goes to Room's implementation of the matching
         * abstract method.
         */
        private val room: CoreOutboxItemDao = this@CoreOutboxItemDao

        suspend fun insert(item: CoreOutboxItem): Long = room.insert(item)

        suspend fun update(item: CoreOutboxItem) = room.update(item)

        suspend fun listForAccount(accountId: String): List<CoreOutboxItem> = room.listForAccount(accountId)

        fun observeAccount(accountId: String) = room.observeAccount(accountId)

        suspend fun observePendingForAccount(accountId: String, sendingStaleBefore: Long) =
            room.observePendingForAccount(accountId, sendingStaleBefore)

        suspend fun pendingForAccount(accountId: String, sendingStaleBefore: Long) =
            room.pendingForAccount(accountId, sendingStaleBefore)

        suspend fun getById(id: Long) = room.getById(id)

        suspend fun delete(id: Long) = room.delete(id)

        /**
         * Returns true only when a row was actually removed. It returns false when the id is
         * missing or the row is in state 2.
         */
        suspend fun deleteIfNotSending(id: Long): Boolean = room.deleteIfNotSending(id) > 0

        suspend fun retry(id: Long) = room.retry(id)

        /**
         * Returns true only if the row was in state 1. Of two calls on the same row, only the
         * first gets true, because it moves the row out of state 1.
         */
        suspend fun markSendingIfExists(id: Long, timestamp: Long): Boolean =
            room.markSendingIfExists(id, timestamp) > 0

        suspend fun markSendingIfPreparing(id: Long, timestamp: Long): Boolean =
            room.markSendingIfPreparing(id, timestamp) > 0

        /**
         * The Throwable is stored through its toString(). When incremental is true, retryCount
         * goes up by 1; otherwise it goes up by 0.
         */
        suspend fun updateState(id: Long, state: Int, timestamp: Long, error: Throwable?, incremental: Boolean = false) =
            room.updateState(id, state, timestamp, error?.let { CoreError(it.toString()) }, if (incremental) 1 else 0)

        suspend fun updateAccountId(oldAccountId: String, newAccountId: String) =
            room.updateAccountId(oldAccountId, newAccountId)
    }

    @Insert
    abstract suspend fun insert(item: CoreOutboxItem): Long

    @Update(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun update(item: CoreOutboxItem)

    /**
     * Items with the same scheduledAt are ordered by id, so the order never changes between reads.
     */
    @Query("""
        SELECT * FROM core_outbox_items
        WHERE accountId = :accountId
        ORDER BY scheduledAt ASC, id ASC
    """)
    abstract suspend fun listForAccount(accountId: String): List<CoreOutboxItem>

    @Query("""
        SELECT * FROM core_outbox_items
        WHERE accountId = :accountId
        ORDER BY scheduledAt ASC, id ASC
    """)
    abstract fun observeAccount(accountId: String): Flow<List<CoreOutboxItem>>

    /**
     * Passing sendingStaleBefore = now - 60000 brings back a state-2 row last updated two minutes
     * ago, so a send that stalled can be picked up again.
     */
    @Query("""
        SELECT * FROM core_outbox_items
        WHERE accountId = :accountId
          AND (state = 1 OR (state = 2 AND updatedAt <= :sendingStaleBefore))
        ORDER BY scheduledAt ASC, id ASC
    """)
    abstract fun observePendingForAccount(accountId: String, sendingStaleBefore: Long): Flow<List<CoreOutboxItem>>

    @Query("""
        SELECT * FROM core_outbox_items
        WHERE accountId = :accountId
          AND (state = 1 OR (state = 2 AND updatedAt <= :sendingStaleBefore))
        ORDER BY scheduledAt ASC, id ASC
    """)
    abstract suspend fun pendingForAccount(accountId: String, sendingStaleBefore: Long): List<CoreOutboxItem>

    @Query("SELECT * FROM core_outbox_items WHERE id = :id")
    abstract suspend fun getById(id: Long): CoreOutboxItem?

    @Query("DELETE FROM core_outbox_items WHERE id = :id")
    abstract suspend fun delete(id: Long)

    /**
     * State-2 rows are skipped so that a row being sent is not removed.
     */
    @Query("DELETE FROM core_outbox_items WHERE id = :id AND state != 2")
    abstract suspend fun deleteIfNotSending(id: Long): Int

    /**
     * Puts the row back in state 1 with its counter and error cleared. updatedAt is left as it
     * was.
     */
    @Query("""
        UPDATE core_outbox_items
        SET state = 1, retryCount = 0, lastError = NULL
        WHERE id = :id
    """)
    abstract suspend fun retry(id: Long)

    /**
     * Every successful claim adds 1 to retryCount, so the count includes the first attempt.
     */
    @Query("""
        UPDATE core_outbox_items
        SET state = 2, retryCount = retryCount + 1, lastError = NULL, updatedAt = :timestamp
        WHERE id = :id AND state = 1
    """)
    abstract suspend fun markSendingIfExists(id: Long, timestamp: Long): Int

    @Query("""
        UPDATE core_outbox_items
        SET state = 2, retryCount = retryCount + 1, lastError = NULL, updatedAt = :timestamp
        WHERE id = :id AND state = 1
    """)
    abstract suspend fun markSendingIfPreparing(id: Long, timestamp: Long): Int

    /**
     * Line breaks in the error become spaces, and the text is cut to 1000 characters. For example,
     * "a\r\nb" is stored as "a  b".
     */
    @Query("""
        UPDATE core_outbox_items
        SET state = :state,
            updatedAt = :timestamp,
            lastError = CASE
                WHEN :error IS NULL THEN NULL
                ELSE substr(replace(replace(cast(:error as TEXT), char(10), ' '), char(13), ' '), 1, 1000)
            END,
            retryCount = retryCount + :incremental
        WHERE id = :id
    """)
    abstract suspend fun updateState(
        id: Long,
        state: Int,
        timestamp: Long,
        error: CoreError?,
        incremental: Int
    )

    /**
     * Moves every row of the old account to the new id in one statement.
     */
    @Query("UPDATE core_outbox_items SET accountId = :newAccountId WHERE accountId = :oldAccountId")
    abstract suspend fun updateAccountId(oldAccountId: String, newAccountId: String)
}

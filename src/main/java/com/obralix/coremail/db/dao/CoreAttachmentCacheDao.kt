/*
 * Stores and queries cached attachment rows in core_attachment_cache, each with a numeric id and
 * looked up by account, message header id and part id. Room supplies the bodies of the abstract
 * queries. Callers can also use funcs, a single lazily created Func that passes each call through
 * unchanged and gives touch a current-time default. The isPinned flag and the cachedAt and
 * lastAccessedAt times decide which rows oldestUnpinned offers for eviction.
 */
package com.obralix.coremail.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.obralix.coremail.db.entity.CoreAttachmentCache

@Dao
abstract class CoreAttachmentCacheDao : DaoFunctions<CoreAttachmentCacheDao.Func> {
    /**
     * Created on first access and then reused, so every caller of funcs shares one Func bound to
     * this DAO instance.
     */
    override val funcs: Func by lazy { Func() }

    /**
     * LIMIT 1 makes this return the first matching row, or null when the account, message and part
     * triple has none.
     */
    @Query("SELECT * FROM core_attachment_cache WHERE accountId = :accountId AND msgHeaderId = :msgHeaderId AND partId = :partId LIMIT 1")
    abstract suspend fun get(accountId: String, msgHeaderId: String, partId: String): CoreAttachmentCache?

    @Query("SELECT * FROM core_attachment_cache WHERE id = :id LIMIT 1")
    abstract suspend fun getById(id: Long): CoreAttachmentCache?

    @Query("SELECT * FROM core_attachment_cache WHERE accountId = :accountId AND msgHeaderId = :msgHeaderId")
    abstract suspend fun listForMessage(accountId: String, msgHeaderId: String): List<CoreAttachmentCache>

    /**
     * When item clashes with an existing row on a key or unique constraint, SQLite deletes the old
     * row and inserts item, so nothing from the old row survives; the returned Long is the new row
     * id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun upsert(item: CoreAttachmentCache): Long

    /**
     * Rows set to pinned are left out of oldestUnpinned, which only selects isPinned = 0.
     */
    @Query("UPDATE core_attachment_cache SET isPinned = :pinned WHERE id = :id")
    abstract suspend fun setPinned(id: Long, pinned: Boolean)

    @Query("UPDATE core_attachment_cache SET lastAccessedAt = :timestamp WHERE id = :id")
    abstract suspend fun touch(id: Long, timestamp: Long)

    /**
     * Removes only the rows; read localPathsForAccount first if the stored paths are still needed,
     * because they are gone once this runs.
     */
    @Query("DELETE FROM core_attachment_cache WHERE accountId = :accountId")
    abstract suspend fun deleteByAccount(accountId: String)

    @Query("DELETE FROM core_attachment_cache WHERE id = :id")
    abstract suspend fun delete(id: Long)

    @Query("DELETE FROM core_attachment_cache WHERE id IN (:ids)")
    abstract suspend fun deleteByIds(ids: Collection<Long>)

    /**
     * Moves every row of oldAccountId in one statement; when no row matches, nothing changes.
     */
    @Query("UPDATE core_attachment_cache SET accountId = :newAccountId WHERE accountId = :oldAccountId")
    abstract suspend fun updateAccountId(oldAccountId: String, newAccountId: String)

    @Query("SELECT SUM(sizeBytes) FROM core_attachment_cache")
    abstract suspend fun totalSizeBytes(): Long

    /**
     * Picks eviction candidates: unpinned rows cached before cutoff, least recently accessed
     * first. Example: with cutoff 1000 and limit 2, rows (cachedAt 500, lastAccessedAt 900) and
     * (cachedAt 800, lastAccessedAt 700) come back with the 700 row first, while a row cached at
     * 1200 is left out however old its access time.
     */
    @Query("""
        SELECT * FROM core_attachment_cache
        WHERE isPinned = 0 AND cachedAt < :cutoff
        ORDER BY lastAccessedAt ASC LIMIT :limit
    """)
    abstract suspend fun oldestUnpinned(limit: Int, cutoff: Long): List<CoreAttachmentCache>

    /** Returns cache rows that belong to the given message ids. */
    @Query("""
        SELECT * FROM core_attachment_cache
        WHERE msgHeaderId IN (:messageIds)
    """)
    abstract suspend fun orphansForMessageIds(messageIds: Collection<Long>): List<CoreAttachmentCache>

    /** [CoreAttachmentCache] local paths for a given account. */
    @Query("SELECT localPath FROM core_attachment_cache WHERE accountId = :accountId")
    abstract suspend fun localPathsForAccount(accountId: String): List<String>

    /** Forwards every call to the Room implementation of this DAO. */
    inner class Func {
        // Points back at the enclosing DAO instance, so each forward below runs the query declared
        // above.
        private val room: CoreAttachmentCacheDao = this@CoreAttachmentCacheDao

        suspend fun delete(id: Long) {
            room.delete(id)
        }

        suspend fun deleteByAccount(accountId: String) {
            room.deleteByAccount(accountId)
        }

        suspend fun deleteByIds(ids: Collection<Long>) {
            room.deleteByIds(ids)
        }

        suspend fun get(accountId: String, msgHeaderId: String, partId: String) =
            room.get(accountId, msgHeaderId, partId)

        suspend fun getById(id: Long) = room.getById(id)

        suspend fun listForMessage(accountId: String, msgHeaderId: String) =
            room.listForMessage(accountId, msgHeaderId)

        suspend fun localPathsForAccount(accountId: String) = room.localPathsForAccount(accountId)

        suspend fun oldestUnpinned(limit: Int, cutoff: Long) = room.oldestUnpinned(limit, cutoff)

        suspend fun orphansForMessageIds(messageIds: Collection<Long>) = room.orphansForMessageIds(messageIds)

        suspend fun setPinned(id: Long, pinned: Boolean) {
            room.setPinned(id, pinned)
        }

        suspend fun totalSizeBytes() = room.totalSizeBytes()

        // When timestamp is omitted, the wall-clock time in milliseconds is taken at the moment of
        // each call.
        suspend fun touch(id: Long, timestamp: Long = System.currentTimeMillis()) {
            room.touch(id, timestamp)
        }

        suspend fun updateAccountId(oldAccountId: String, newAccountId: String) {
            room.updateAccountId(oldAccountId, newAccountId)
        }

        suspend fun upsert(item: CoreAttachmentCache) = room.upsert(item)
    }
}

/*
 * Gives SQL access to the core_body_cache table, which holds one row per message header id with a
 * cached body, its size, a pin flag and a last-access time. Callers store or replace a row with
 * upsert and read it with get. Eviction work uses touch to refresh access times, then
 * totalSizeBytes, oldestUnpinned and setPinned. externalPathsForOrphans lists the file paths of
 * rows whose message no longer appears in core_message. The same operations are reachable through
 * funcs, whose Func wrapper forwards each call unchanged; the one extra is a default timestamp for
 * touch.
 */
package com.obralix.coremail.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.obralix.coremail.db.entity.CoreBodyCache

@Dao
abstract class CoreBodyCacheDao : DaoFunctions<CoreBodyCacheDao.Func> {

  /**
   * REPLACE means a conflicting row is dropped and written again whole, so pinned and lastAccessAt
   * come from the passed object rather than being kept from the old row.
   */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  abstract suspend fun upsert(cache: CoreBodyCache)

  @Query("SELECT * FROM core_body_cache WHERE messageHeaderId = :messageHeaderId")
  abstract suspend fun get(messageHeaderId: String): CoreBodyCache?

  @Query("UPDATE core_body_cache SET lastAccessAt = :timestamp WHERE messageHeaderId = :messageHeaderId")
  abstract suspend fun touch(messageHeaderId: String, timestamp: Long)

  @Query("DELETE FROM core_body_cache WHERE messageHeaderId = :messageHeaderId")
  abstract suspend fun delete(messageHeaderId: String)

  @Query("SELECT COALESCE(SUM(sizeBytes), 0) FROM core_body_cache")
  abstract suspend fun totalSizeBytes(): Long

  @Query("""SELECT * FROM core_body_cache
           WHERE pinned = 0 AND lastAccessAt < :cutoff
           ORDER BY lastAccessAt ASC
           LIMIT :limit""")
  abstract suspend fun oldestUnpinned(limit: Int, cutoff: Long): List<CoreBodyCache>

  @Query("UPDATE core_body_cache SET pinned = :pinned WHERE messageHeaderId = :messageHeaderId")
  abstract suspend fun setPinned(messageHeaderId: String, pinned: Boolean)

  @Query("""SELECT externalPath FROM core_body_cache
           WHERE externalPath IS NOT NULL
           AND messageHeaderId NOT IN (SELECT DISTINCT msgHeaderId FROM core_message)""")
  abstract suspend fun externalPathsForOrphans(): List<String>

  /**
   * Built on first access and reused for the life of this DAO instance.
   */
  override val funcs: Func by lazy { Func() }

  inner class Func() {
    private val room: CoreBodyCacheDao = this@CoreBodyCacheDao

    suspend fun touch(
      messageHeaderId: String,
      timestamp: Long = System.currentTimeMillis(),
    ) = room.touch(messageHeaderId, timestamp)

    suspend fun delete(messageHeaderId: String) =
      room.delete(messageHeaderId)

    suspend fun externalPathsForOrphans() =
      room.externalPathsForOrphans()

    suspend fun get(messageHeaderId: String) =
      room.get(messageHeaderId)

    suspend fun oldestUnpinned(limit: Int, cutoff: Long) =
      room.oldestUnpinned(limit, cutoff)

    suspend fun setPinned(messageHeaderId: String, pinned: Boolean) =
      room.setPinned(messageHeaderId, pinned)

    suspend fun totalSizeBytes() =
      room.totalSizeBytes()

    suspend fun upsert(cache: CoreBodyCache) =
      room.upsert(cache)
  }
}

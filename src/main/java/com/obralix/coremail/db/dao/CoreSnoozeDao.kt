/*
 * Stores each snooze as a parent row in core_snoozes plus one mapping row per message in
 * core_snooze_messages, and callers reach it through the inner Func wrapper returned by funcs.
 * Snoozing first detaches the given messages from any earlier snooze, then inserts a new parent
 * and links the messages, then removes parents left with no mappings, all in one transaction.
 * Releasing reads the due messages and deletes their parents in one transaction, so the returned
 * list matches what was removed. nextDue gives the earliest future wake time, which callers can
 * use for scheduling.
 */
package com.obralix.coremail.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.RewriteQueriesToDropUnusedColumns
import androidx.room.Transaction
import com.obralix.coremail.db.entity.CoreSnooze
import com.obralix.coremail.db.entity.CoreSnoozeMessage
import com.obralix.coremail.db.entity.MailData
import kotlinx.coroutines.flow.Flow

@TemplateCustom
@Dao
abstract class CoreSnoozeDao : DaoFunctions<CoreSnoozeDao.Func> {

    inner class Func {
        private val room: CoreSnoozeDao = this@CoreSnoozeDao

        suspend fun snooze(accountId: String, messageIds: Collection<Long>, untilMs: Long, createdAt: Long): Long = room.snoozeInternal(accountId, messageIds, untilMs, createdAt)
        /**
         * An empty collection returns 0 without touching the database. Otherwise the count is
         * mapping rows removed, not snoozes, so two messages from one snooze give 2.
         */
        suspend fun clearByMessageIds(messageIds: Collection<Long>): Int {
            if (messageIds.isEmpty()) return 0
            val n = room.deleteMapsByMessageIds(messageIds)
            room.deleteEmptySnoozes()
            return n
        }
        suspend fun releaseDue(accountId: String, now: Long): List<MailData> = room.releaseDueInternal(accountId, now)
        fun observeSnoozed(accountId: String): Flow<List<MailData>> = room.observeSnoozed(accountId)
        fun observeSnoozedWithUntil(accountId: String): Flow<List<SnoozedMailData>> = room.observeSnoozedWithUntil(accountId)
        suspend fun nextDue(accountId: String, now: Long): Long? = room.nextDue(accountId, now)
        /**
         * The count is taken before the parent row is deleted, so a snooze linking three messages
         * returns 3 even though only one core_snoozes row is deleted.
         */
        suspend fun deleteSnooze(snoozeId: Long): Int {
            val n = room.countMaps(snoozeId); room.deleteSnoozeRow(snoozeId); return n
        }
        suspend fun updateAccountId(oldAccountId: String, newAccountId: String) = room.updateAccountId(oldAccountId, newAccountId)
    }

    /**
     * Lazy, so a single Func is built on first access and reused for this DAO instance.
     */
    override val funcs: Func by lazy {
        Func()
    }

    @Insert suspend abstract fun insertSnooze(snooze: CoreSnooze): Long
    @Insert suspend abstract fun insertMaps(maps: Collection<CoreSnoozeMessage>)

    /**
     * Suppose message 7 shares snooze A with message 8. Snoozing 7 again removes only 7's mapping,
     * and A keeps 8. If A held only 7, deleteEmptySnoozes drops it. With an empty messageIds, the
     * new parent gets no mappings and is deleted at once, but its id is still returned.
     */
    @Transaction suspend open fun snoozeInternal(
        accountId: String, messageIds: Collection<Long>, untilMs: Long, createdAt: Long
    ): Long {
        // Dedup: xoá map cũ của các message
        deleteMapsByMessageIds(messageIds)

        val id = insertSnooze(
            CoreSnooze(accountId = accountId, snoozeUntil = untilMs, createdAt = createdAt)
        )
        insertMaps(messageIds.map { CoreSnoozeMessage(snoozeId = id, messageId = it) })
        deleteEmptySnoozes()
        return id
    }

    /**
     * The read must come before the delete; reversed, the join would find no parents and return an
     * empty list.
     */
    @Transaction
    open suspend fun releaseDueInternal(accountId: String, now: Long): List<MailData> {
        val rows = dueMailData(accountId, now)
        deleteDueSnoozes(accountId, now)
        return rows
    }

    // Update
    @Query("UPDATE core_snoozes SET accountId = :newAccountId WHERE accountId = :oldAccountId")
    abstract suspend fun updateAccountId(oldAccountId: String, newAccountId: String)

    // Delete Map theo messageIds
    @Query("DELETE FROM core_snooze_messages WHERE messageId IN (:messageIds)")
    abstract suspend fun deleteMapsByMessageIds(messageIds: Collection<Long>): Int

    // Clean Snooze rỗng
    @Query("DELETE FROM core_snoozes WHERE (SELECT COUNT(*) FROM core_snooze_messages sm WHERE sm.snoozeId = core_snoozes.id) = 0")
    abstract suspend fun deleteEmptySnoozes()

    // Observe
    @Query("""
        SELECT cm.* FROM core_messages cm
        JOIN core_snooze_messages sm ON sm.messageId = cm.id
        JOIN core_snoozes s ON s.id = sm.snoozeId AND s.status = 1
        WHERE s.accountId = :accountId
    """)
    /**
     * Room re-emits this Flow whenever any of the three joined tables changes, and only parents
     * with status 1 count.
     */
    abstract fun observeSnoozed(accountId: String): Flow<List<MailData>>
    
    /**
     * Only id, folder and untilMs are selected for SnoozedMailData.
     */
    @RewriteQueriesToDropUnusedColumns
    @Query("""
        SELECT cm.id, cm.folder, s.untilMs FROM core_messages cm
        JOIN core_snooze_messages sm ON sm.messageId = cm.id
        JOIN core_snoozes s ON s.id = sm.snoozeId AND s.status = 1
        WHERE s.accountId = :accountId
    """)
    abstract fun observeSnoozedWithUntil(accountId: String): Flow<List<SnoozedMailData>>

    /**
     * The aliases map the columns onto the MailData fields messageId and snoozeId, and untilMs <=
     * now includes a snooze due exactly at now.
     */
    @Query("""
        SELECT cm.id as messageId, cm.folder, s.id as snoozeId, cm.uid 
        FROM core_messages cm
        JOIN core_snooze_messages sm ON sm.messageId = cm.id
        JOIN core_snoozes s ON s.id = sm.snoozeId AND s.status = 1
        WHERE s.accountId = :accountId AND s.untilMs <= :now
    """)
    abstract suspend fun dueMailData(accountId: String, now: Long): List<MailData>

    // Dọn snoozes đã hết hạn
    @Query("DELETE FROM core_snoozes WHERE accountId = :accountId AND status = 1 AND untilMs <= :now")
    abstract suspend fun deleteDueSnoozes(accountId: String, now: Long)

    // Lấy thời gian snooze tiếp theo
    @Query("SELECT MIN(untilMs) FROM core_snoozes WHERE accountId = :accountId AND status = 1 AND untilMs > :now")
    abstract suspend fun nextDue(accountId: String, now: Long): Long?

    // Delete cứng nếu muốn
    @Query("DELETE FROM core_snoozes WHERE id = :snoozeId")
    abstract suspend fun deleteSnoozeRow(snoozeId: Long)
    /**
     * deleteSnooze uses this count as its return value.
     */
    @Query("SELECT COUNT(*) FROM core_snooze_messages WHERE snoozeId = :snoozeId")
    abstract suspend fun countMaps(snoozeId: Long): Int
}

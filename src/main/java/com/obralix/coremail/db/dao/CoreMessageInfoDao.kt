/*
 * Declares the header queries as abstract suspend functions and builds two composite operations on
 * them. One is an upsert made of insert-ignore followed by per-row updates; the other is a batch
 * snippet write that loops over single writes. Callers use the lazily created inner Func, whose
 * methods all forward to this same DAO instance.
 */
package com.obralix.coremail.db.dao

import com.obralix.coremail.db.entity.CoreMessageInfo
import unnamed.SnippetByUidMap

/**
 * Headers of stored messages in core_message_info, keyed by their Message-ID; callers go through
 * [Func].
 */
abstract class CoreMessageInfoDao : DaoFunctions<CoreMessageInfoDao.Func> {

    /**
     * Func is created on first access and then reused; each Func holds its DAO, so both live as
     * long as the DAO.
     */
    override val funcs: Func by lazy { Func() }

    /** One row id per item in order; -1 where a row with that msgId was already stored. */
    abstract suspend fun insertIgnoreAll(items: Collection<CoreMessageInfo>): List<Long>

    abstract suspend fun update(item: CoreMessageInfo)

    abstract suspend fun deleteByHeaderId(msgId: String)

    /** Deletes headers that no core_message row refers to. */
    abstract suspend fun cleanOrphanMessageInfo()

    abstract suspend fun get(messageIdHeader: String): CoreMessageInfo?

    abstract suspend fun getSnippetByMsgId(msgIds: Collection<String>): List<StringString>

    /** The given msgIds that are stored. */
    abstract suspend fun filterMsgId(headers: Collection<String>): List<String>

    abstract suspend fun setSnippetByUid(accountId: String, folder: String, uid: Long, snippet: String)

    /**
     * Writes one snippet per entry, in the map's iteration order; an empty map writes nothing.
     */
    open suspend fun updateSnippetsByUidsTransaction(accountId: String, folder: String, map: SnippetByUidMap) {
        map.forEach { (uid, snippet) -> setSnippetByUid(accountId, folder, uid, snippet) }
    }

    /** Inserts new headers and overwrites the stored ones. */
    open suspend fun upsertAll(items: Collection<CoreMessageInfo>) {
        // ids lines up with items by position, so -1 at index i means item i's msgId was already
        // stored. For example, inserting A and B when B exists gives [rowA, -1] and then
        // update(B).
        val ids = insertIgnoreAll(items)
        // Relies on items iterating in the same order in both passes, which holds when the
        // collection is not changed in between.
        items.forEachIndexed { index, item -> if (ids[index] == -1L) update(item) }
    }

    inner class Func {
        private val room = this@CoreMessageInfoDao

        suspend fun upsertAll(items: Collection<CoreMessageInfo>) = room.upsertAll(items)
        suspend fun insertIgnoreAll(items: Collection<CoreMessageInfo>) = room.insertIgnoreAll(items)
        suspend fun update(item: CoreMessageInfo) = room.update(item)
        suspend fun get(messageIdHeader: String) = room.get(messageIdHeader)
        suspend fun getSnippetByMsgId(msgIds: Collection<String>) = room.getSnippetByMsgId(msgIds)
        suspend fun filterMsgId(headers: Collection<String>) = room.filterMsgId(headers)
        suspend fun setSnippetByUid(accountId: String, folder: String, uid: Long, snippet: String) =
            room.setSnippetByUid(accountId, folder, uid, snippet)
        suspend fun updateSnippetsByUids(accountId: String, folder: String, map: SnippetByUidMap) =
            room.updateSnippetsByUidsTransaction(accountId, folder, map)
        suspend fun deleteByHeaderId(msgId: String) = room.deleteByHeaderId(msgId)
        suspend fun cleanOrphanMessageInfo() = room.cleanOrphanMessageInfo()
    }
}

/*
 * Keeps mail as real message rows and as pending (ghost) rows that point at a source message id.
 * It builds folder moves, copies, rollbacks, cleanup and upserts on top of single-purpose queries.
 * Ids are signed: zero and above name a message row, and a negative id names the pending record
 * whose id is its negation, so methods that take a message id check the sign first. The open
 * methods run their queries one after another. The inner Func forwards callers to them, turns free
 * text into LIKE patterns, and falls back to an unfiltered uid list when a filtered one comes back
 * empty.
 */
package com.obralix.coremail.db.dao

import androidx.paging.PagingSource
import com.obralix.coremail.db.entity.CoreMessage
import com.obralix.coremail.db.entity.CoreMessagePending
import com.obralix.coremail.db.entity.MailData
import kotlinx.coroutines.flow.Flow
import unnamed.MessageFilterType

/**
 * SQL fragments for message status and snooze filtering.
 */
private const val REAL_STATE = "2147483647, 2"

private const val UI_STATUS = "2147483647, 1, 4"

private const val SEARCH_STATE_WITH_LOCK = "2147483647, 2, 3"

private const val RANGED_STATE = "(status IN (2147483647, 999) OR status < 0)"

private const val NOT_SNOOZED = "id NOT IN (SELECT messageId FROM core_snooze_message)"

/**
 * Sign rule by example: id 42 is message row 42 and id -7 is pending row 7. setFlags,
 * markDeleting, copyToFolder, pendingOfGhost and sourceMessageIdOfGhost all negate a ghost id
 * before querying.
 */
abstract class CoreMessageDao : DaoFunctions<CoreMessageDao.Func> {

    /**
     * Created on first access and kept for the life of the DAO.
     */
    override val funcs: Func by lazy { Func() }

    /**
     * Ids come from searchStatusIdsWithoutPendingAction, and an empty list returns before any
     * delete runs. Pending actions for those ids are removed before the message rows, so no
     * pending action outlives its message.
     */
    open suspend fun deleteSearchStatus(accountId: String, includeLocked: Boolean) {
        val ids = searchStatusIdsWithoutPendingAction(accountId, includeLocked)
        if (ids.isEmpty()) return
        deletePendingActionsByMessageIds(ids)
        deleteByIds(ids)
    }

    /**
     * Each LongLong from stalePendingRows is read as l0 = pending row id and l1 = message id.
     * Message ids go into a set, so rows (10, 5) and (11, 5) give pending ids [10, 11] and message
     * ids {5}. Pending actions go first, then the pending rows, then deleteOrphanedMoving runs on
     * the message ids.
     */
    open suspend fun deleteStaleReceiving(accountId: String, folder: String) {
        val rows = stalePendingRows(accountId, folder)
        if (rows.isEmpty()) return
        val messageIds = rows.mapTo(HashSet()) { it.l1 }
        deletePendingActionsByMessageIds(messageIds)
        deletePendingByIds(rows.map { it.l0 })
        deleteOrphanedMoving(messageIds)
    }

    /**
     * Takes one of two paths by sign. A ghost is re-pointed or re-created. A real row gets a
     * pending copy in targetFolder and is marked moving, and rollbackMoveToFolder undoes this by
     * source id.
     */
    open suspend fun moveToFolder(id: Long, targetFolder: String) {
        if (id < 0) {
            // Ghost (id âm): -id là id của pending record
            val pendingId = -id
            // A ghost whose pending row no longer exists is ignored without error.
            val pending = getPendingById(pendingId) ?: return
            // When the status is not 1, the new pending row takes the ghost's own negative id as
            // sourceMessageId, so moving ghost -7 creates a pending row whose source is -7.
            if (pending.status != 1) {
                // Ẩn pending cũ và tạo pending mới sang folder đích
                hidePending(pendingId)
                insertPending(
                    CoreMessagePending(
                        accountId = pending.accountId,
                        folder = targetFolder,
                        msgHeaderId = pending.msgHeaderId,
                        sourceMessageId = id,
                        flags = pending.flags,
                        bccAddr = pending.bccAddr
                    )
                )
            } else {
                // Chỉ đổi folder của pending record
                updatePendingFolder(pendingId, targetFolder)
            }
            // Returns here so that a negative id never reaches getMessageById.
            return
        }
        // Row thật trong folder nguồn
        val msg = getMessageById(id) ?: return

        // Clears pending rows left by an earlier move of this message, so moving to A and then to
        // B leaves only the B pending row.
        deletePendingBySource(id)

        // sourceMessageId = id is the link that deletePendingBySource and rollbackMoveToFolder
        // later use to find this pending row.
        insertPending(
            CoreMessagePending(
                accountId = msg.accountId,
                folder = targetFolder,
                msgHeaderId = msg.msgHeaderId,
                sourceMessageId = id,
                flags = msg.flags,
                bccAddr = msg.bccAddr
            )
        )
        // Row nguồn → moving
        markMoving(id)
    }

    /**
     * Rows at the folder come first, in query order, followed by waiting rows whose id is not
     * already listed: at-folder ids [1, 2] and waiting ids [2, 3] give [1, 2, 3].
     */
    open suspend fun pendingByFolder(accountId: String, folder: String): List<CoreMessagePending> {
        val atFolder = pendingRowsAtFolder(accountId, folder)
        val waiting = pendingRowsWaitingFrom(accountId, folder)
        // With nothing waiting, the at-folder list is returned as it is and no id set is built.
        if (waiting.isEmpty()) return atFolder
        // Bỏ các row đã có trong danh sách ở folder
        val ids = atFolder.mapTo(HashSet()) { it.id }
        return atFolder + waiting.filter { it.id !in ids }
    }

    /**
     * Pairs run in list order, and each one repoints every pending row whose source is the first
     * id. With (1, 2) and then (2, 3), rows on source 1 end on source 3.
     */
    open suspend fun relinkChildGhosts(relinks: List<Pair<Long, Long>>) {
        for ((oldSourceId, newSourceId) in relinks) {
            updatePendingSourceByOldSource(oldSourceId, newSourceId)
        }
    }

    /**
     * The new source is marked moving before the ghost points at it. Only after that does
     * deleteOrphanedMoving run on the old source, so the old row is cleared once the ghost has
     * left it.
     */
    open suspend fun relinkRedirectedGhost(ghostId: Long, oldSourceId: Long, newSourceId: Long) {
        markMoving(newSourceId)
        updatePendingSource(ghostId, newSourceId)
        deleteOrphanedMoving(listOf(oldSourceId))
    }

    /**
     * Each triple is (ghostId, oldSourceId, newSourceId) and is handled fully before the next one.
     */
    open suspend fun relinkRedirectedGhosts(relinks: List<Triple<Long, Long, Long>>) {
        for ((ghostId, oldSourceId, newSourceId) in relinks) {
            relinkRedirectedGhost(ghostId, oldSourceId, newSourceId)
        }
    }

    // Cancel move: xoá pending record + restore row gốc
    open suspend fun rollbackMoveToFolder(id: Long): Int {
        // Deleting the pending row and then restoring the source reverses what moveToFolder did;
        // the Int returned is the result of restoreFromMoving.
        deletePendingBySource(id)
        return restoreFromMoving(id)
    }

    open suspend fun setFlags(msgId: Long, flags: Int) {
        // Zero counts as a real id; setFlags(-4, f) updates pending row 4.
        if (msgId < 0) setPendingFlags(-msgId, flags)
        else setRealFlags(msgId, flags)
    }

    /**
     * Adds up the Int each per-uid call returns. An empty map returns 0 without running a query.
     */
    open suspend fun setFlagsTransaction(accountId: String, folder: String, uidFlags: Map<Long, Int>): Int {
        var total = 0
        for ((uid, flags) in uidFlags) {
            total += setFlagsByUid(accountId, folder, uid, flags)
        }
        return total
    }

    open suspend fun upsertAll(messages: Collection<CoreMessage>): List<Long> {
        // Empty input returns before any lookup.
        if (messages.isEmpty()) return emptyList()
        // (accountId, folder, uid) → id của row đã có
        val existing = HashMap<Triple<String, String, Long>, Long>(messages.size)
        // Grouping by account and folder means one idsByUids lookup per group: three INBOX
        // messages and two Sent messages cost two lookups, not five.
        for ((key, group) in messages.groupBy { it.accountId to it.folder }) {
            val (accountId, folder) = key
            for (row in idsByUids(accountId, folder, group.map { it.uid })) {
                // Keys carry account, folder and uid, because the same uid may appear in several
                // folders.
                existing[Triple(key.first, key.second, row.uid)] = row.id
            }
        }
        val ids = ArrayList<Long>(messages.size)
        for (message in messages) {
            val existingId = existing[Triple(message.accountId, message.folder, message.uid)]
            // Updating with the stored id keeps the existing row id instead of inserting a second
            // row.
            if (existingId != null) {
                update(message.copy(id = existingId))
                ids.add(existingId)
                continue
            }
            val insertedId = insertIgnore(message)
            // -1 is read as an ignored insert; any other value is taken as the new row id.
            if (insertedId != -1L) {
                ids.add(insertedId)
                continue
            }
            // Insert bị bỏ qua: tìm lại theo uid
            val foundId = idByUid(message.accountId, message.folder, message.uid)
            // Looks the uid up again; a match is updated in place, the same as an existing row.
            if (foundId != null) {
                update(message.copy(id = foundId))
                ids.add(foundId)
            } else {
                // The last try inserts with id 0, and whatever it returns, -1 included, is added.
                // So the result always holds one entry per input message, in input order.
                ids.add(insertIgnore(message.copy(id = 0L)))
            }
        }
        return ids
    }

    abstract suspend fun accountIdsWithData(): List<String>

    abstract suspend fun count(accountId: String, folder: String): Int

    abstract suspend fun countByHeaderId(headerId: String): Int

    abstract suspend fun deleteByAccount(accountId: String)

    /**
     * deleteSearchStatus calls this only after the pending actions for the same ids are gone.
     */
    abstract suspend fun deleteByIds(ids: Collection<Long>)

    abstract suspend fun deleteByUids(accountId: String, folder: String, uids: Collection<Long>)

    /**
     * Called with message ids by deleteStaleReceiving and with the old source id by
     * relinkRedirectedGhost.
     */
    abstract suspend fun deleteOrphanedMoving(ids: Collection<Long>)

    abstract suspend fun deletePendingActionsByMessageIds(messageIds: Collection<Long>)

    abstract suspend fun deletePendingByIds(ids: Collection<Long>)

    /**
     * Takes a source message id, not a pending id; moveToFolder passes the real row id here.
     */
    abstract suspend fun deletePendingBySource(sourceId: Long)

    abstract suspend fun filterUidSnippet(accountId: String, folder: String, uids: Collection<Long>): List<Long>

    abstract suspend fun findAllInOtherFolder(ids: Collection<Long>): List<MailData>

    abstract suspend fun getByUid(accountId: String, folder: String, uid: Long): CoreMessage?

    abstract suspend fun getMailDataById(id: Long): MailData?

    abstract suspend fun getMessageById(id: Long): CoreMessage?

    abstract suspend fun getPendingById(pendingId: Long): CoreMessagePending?

    abstract suspend fun getPendingBySourceAndFolder(sourceId: Long, folder: String): CoreMessagePending?

    abstract suspend fun ghostsByHeaderId(accountId: String, headerId: String): List<MailData>

    abstract suspend fun headerIdsAlreadyAtDestination(
        accountId: String,
        folder: String,
        headerIds: Collection<String>,
    ): List<String>

    /**
     * Takes the positive pending id; callers holding a ghost id pass its negation.
     */
    abstract suspend fun hidePending(pendingId: Long)

    abstract suspend fun idByUid(accountId: String, folder: String, uid: Long): Long?

    abstract suspend fun idsByUids(
        accountId: String,
        folder: String,
        uids: Collection<Long>,
    ): List<MessageIdUid>

    /**
     * upsertAll treats a -1 return as an ignored insert.
     */
    abstract suspend fun insertIgnore(message: CoreMessage): Long

    abstract suspend fun insertPending(pending: CoreMessagePending): Long

    abstract suspend fun listId2HeaderIds(
        accountId: String,
        folder: String,
        headerIds: Collection<String>,
    ): List<LongLongString>

    abstract suspend fun lockSearchStatus(accountId: String)

    abstract suspend fun lockedUidsBelow(accountId: String, folder: String, belowUid: Long): List<Long>

    abstract suspend fun markDeleting(ids: Collection<Long>)

    /**
     * Set on a real row by moveToFolder and on the new source by relinkRedirectedGhost;
     * rollbackMoveToFolder calls restoreFromMoving on the same id.
     */
    abstract suspend fun markMoving(id: Long)

    /**
     * Receives positive pending ids; Func.markDeleting negates ghost ids before calling.
     */
    abstract suspend fun markPendingDeleting(ids: Collection<Long>)

    abstract suspend fun markReceivingReal(sourceMessageId: Long, folder: String)

    abstract suspend fun markReplacing(ids: Collection<Long>)

    abstract suspend fun maxUid(accountId: String, folder: String): Long?

    abstract suspend fun messageByUids(accountId: String, folder: String, uids: Collection<Long>): List<CoreMessage>

    abstract suspend fun minMaxUid(accountId: String, folder: String): LongLong?

    abstract suspend fun minUid(accountId: String, folder: String): Long?

    abstract suspend fun minUids(accountId: String, folder: String, limit: Int): LongArray

    /**
     * The like arguments arrive as patterns from toLikePattern, or as null when the text was blank
     * or absent.
     */
    abstract suspend fun minUidsBySearch(
        accountId: String,
        folder: String,
        fromLike: String?,
        toLike: String?,
        subjectLike: String?,
        unreadOnly: Boolean,
        flaggedOnly: Boolean,
        hasAttachmentOnly: Boolean,
        limit: Int,
    ): LongArray

    /**
     * minUidsFlagged, minUidsHasAttachment and minUidsUnread are chosen by Func.minUidByTypes
     * according to the filter type.
     */
    abstract suspend fun minUidsFlagged(accountId: String, folder: String, limit: Int): LongArray

    abstract suspend fun minUidsHasAttachment(accountId: String, folder: String, limit: Int): LongArray

    abstract suspend fun minUidsUnread(accountId: String, folder: String, limit: Int): LongArray

    abstract suspend fun msgHeaderIdsForAccount(accountId: String): List<String>

    abstract fun observeFolder(accountId: String, folder: String): Flow<List<MailData>>

    abstract fun observeFolderFiltered(
        accountId: String,
        folder: String,
        includeSearch: Boolean,
        unreadOnly: Boolean,
        flaggedOnly: Boolean,
        hasAttachmentOnly: Boolean,
    ): Flow<List<MailData>>

    abstract fun observeSearch(
        accountId: String,
        folder: String,
        fromLike: String?,
        toLike: String?,
        subjectLike: String?,
        textLike: String?,
        unreadOnly: Boolean,
        flaggedOnly: Boolean,
        hasAttachmentOnly: Boolean,
    ): Flow<List<MailData>>

    abstract fun observeThread(accountId: String, threadKey: String): Flow<List<MailData>>

    abstract suspend fun page(accountId: String, folder: String, limit: Int, offset: Int): List<MailData>

    abstract fun pagingSearch(
        accountId: String,
        folder: String,
        fromLike: String?,
        toLike: String?,
        subjectLike: String?,
        textLike: String?,
        unreadOnly: Boolean,
        flaggedOnly: Boolean,
        hasAttachmentOnly: Boolean,
    ): PagingSource<Int, MailData>

    abstract fun pagingSource(accountId: String, folder: String): PagingSource<Int, MailData>

    abstract fun pagingSourceFiltered(
        accountId: String,
        folder: String,
        includeSearch: Boolean,
        unreadOnly: Boolean,
        flaggedOnly: Boolean,
        hasAttachmentOnly: Boolean,
    ): PagingSource<Int, MailData>

    abstract suspend fun pendingIdsBySource(sourceId: Long): List<Long>

    abstract suspend fun pendingRowsAtFolder(accountId: String, folder: String): List<CoreMessagePending>

    abstract suspend fun pendingRowsWaitingFrom(accountId: String, folder: String): List<CoreMessagePending>

    abstract suspend fun purgeFolder(accountId: String, folder: String)

    abstract suspend fun realLocationByHeaderId(accountId: String, headerId: String, excludeFolder: String): MessageLocation?

    abstract suspend fun realUidByHeaderId(accountId: String, folder: String, headerId: String): Long?

    abstract suspend fun restoreFromMoving(id: Long): Int

    abstract suspend fun restoreStatus(ids: Collection<Long>)

    abstract suspend fun restoreStatusTo(ids: Collection<Long>)

    abstract suspend fun rowsByHeaderContaining(accountId: String, folder: String, key: String): List<CoreMessage>

    abstract suspend fun searchStatusIdsWithoutPendingAction(accountId: String, includeLocked: Boolean): List<Long>

    abstract suspend fun setFlagsByUid(accountId: String, folder: String, uid: Long, flags: Int): Int

    abstract suspend fun setPendingFlags(pendingId: Long, flags: Int)

    abstract suspend fun setRealFlags(msgId: Long, flags: Int)

    /**
     * deleteStaleReceiving reads each pair as l0 = pending id and l1 = message id.
     */
    abstract suspend fun stalePendingRows(accountId: String, folder: String): List<LongLong>

    abstract suspend fun staleReceivingRealGhosts(accountId: String, folder: String): List<CoreMessagePending>

    abstract suspend fun threadMessages(accountId: String, threadKey: String): List<MailData>

    abstract suspend fun uidsForFolder(accountId: String, folder: String): List<Long>

    abstract suspend fun uidsForFolderArray(accountId: String, folder: String): LongArray

    abstract suspend fun uidsWithNullSnippet(accountId: String, folder: String, limit: Int): List<Long>

    abstract suspend fun unhidePending(pendingId: Long)

    abstract suspend fun unlockSearchStatus(accountId: String)

    abstract suspend fun update(message: CoreMessage)

    abstract suspend fun updateAccountId(oldAccountId: String, newAccountId: String)

    abstract suspend fun updatePendingAccountId(oldAccountId: String, newAccountId: String)

    abstract suspend fun updatePendingFolder(pendingId: Long, folder: String)

    abstract suspend fun updatePendingSource(ghostId: Long, newSourceId: Long)

    abstract suspend fun updatePendingSourceByOldSource(oldSourceId: Long, newSourceId: Long)

    /**
     * Caller-facing wrapper with no state of its own; each method forwards to room, some after
     * converting their arguments.
     */
    inner class Func {

        // Keeps calls on the outer DAO: an unqualified call to a method Func also declares would
        // resolve to Func's own method and recurse.
        private val room: CoreMessageDao = this@CoreMessageDao

        // Chuỗi rỗng/trắng → null, còn lại → "%...%" đã escape wildcard
        private fun String.toLikePattern(): String? {
            // Trims before the blank check, so "  bob " becomes "%bob%" and "   " becomes null.
            return trim().takeUnless { it.isBlank() }?.let { "%${it.escapeLikeWildcards()}%" }
        }

        suspend fun accountIdsWithData(): List<String> = room.accountIdsWithData()

        // Unlike moveToFolder, the real source is not marked moving and no earlier pending row is
        // removed, so the original stays where it is.
        suspend fun copyToFolder(id: Long, folder: String) {
            // Real row: tạo ghost copy local-only
            if (id >= 0) {
                val m = room.getMessageById(id) ?: return
                insertMoveGhost(m, folder)
                return
            }
            // Ghost (id âm): tạo pending mới từ pending của ghost
            val pending = room.getPendingById(-id) ?: return
            // For ghost -7 whose pending row has status 1 and source 42, the copy's source is 42.
            // Any other status hides pending row 7, and the copy's source is -7.
            val srcId = if (pending.status == 1) pending.sourceMessageId else {
                room.hidePending(-id)
                id
            }
            // Func declares no insertPending, so this call resolves to the outer DAO's method.
            insertPending(
                CoreMessagePending(
                    accountId = pending.accountId,
                    folder = folder,
                    msgHeaderId = pending.msgHeaderId,
                    sourceMessageId = srcId,
                    flags = pending.flags,
                    bccAddr = pending.bccAddr
                )
            )
        }

        suspend fun count(accountId: String, folder: String): Int = room.count(accountId, folder)

        suspend fun countByHeaderId(headerId: String): Int = room.countByHeaderId(headerId)

        suspend fun deleteByAccount(accountId: String) {
            room.deleteByAccount(accountId)
        }

        suspend fun deleteByIds(ids: Collection<Long>) {
            room.deleteByIds(ids)
        }

        suspend fun deleteByUids(accountId: String, folder: String, uids: Collection<Long>) {
            room.deleteByUids(accountId, folder, uids)
        }

        suspend fun deletePendingByIds(ids: Collection<Long>) {
            room.deletePendingByIds(ids)
        }

        suspend fun deleteSearchStatus(accountId: String, includeLocked: Boolean) {
            room.deleteSearchStatus(accountId, includeLocked)
        }

        suspend fun deleteStaleReceiving(accountId: String, folder: String) {
            room.deleteStaleReceiving(accountId, folder)
        }

        suspend fun filterUidSnippet(accountId: String, folder: String, uids: Collection<Long>): List<Long> =
            room.filterUidSnippet(accountId, folder, uids)

        suspend fun findAllInOtherFolder(ids: Collection<Long>): List<MailData> =
            room.findAllInOtherFolder(ids)

        suspend fun getByUid(accountId: String, folder: String, uid: Long): CoreMessage? =
            room.getByUid(accountId, folder, uid)

        suspend fun getMailDataById(id: Long): MailData? = room.getMailDataById(id)

        suspend fun getMessageById(id: Long): CoreMessage? = room.getMessageById(id)

        suspend fun getPendingBySourceAndFolder(sourceId: Long, folder: String): CoreMessagePending? =
            room.getPendingBySourceAndFolder(sourceId, folder)

        suspend fun ghostsByHeaderId(accountId: String, headerId: String): List<MailData> =
            room.ghostsByHeaderId(accountId, headerId)

        suspend fun headerIdsAlreadyAtDestination(
            accountId: String,
            folder: String,
            headerIds: Collection<String>,
        ): List<String> = room.headerIdsAlreadyAtDestination(accountId, folder, headerIds)

        // Returns the new pending row id; this method leaves the source row unchanged.
        suspend fun insertMoveGhost(row: CoreMessage, targetFolder: String): Long {
            return room.insertPending(
                CoreMessagePending(
                    accountId = row.accountId,
                    folder = targetFolder,
                    msgHeaderId = row.msgHeaderId,
                    sourceMessageId = row.id,
                    flags = row.flags,
                    bccAddr = row.bccAddr
                )
            )
        }

        suspend fun listId2HeaderIds(
            accountId: String,
            folder: String,
            headerIds: Collection<String>,
        ): List<LongLongString> = room.listId2HeaderIds(accountId, folder, headerIds)

        suspend fun lockSearchStatus(accountId: String) {
            room.lockSearchStatus(accountId)
        }

        suspend fun lockedUidsBelow(accountId: String, folder: String, belowUid: Long): List<Long> =
            room.lockedUidsBelow(accountId, folder, belowUid)

        // Splits by sign: [5, -3, 8] marks rows 5 and 8 as deleting and pending row 3 as deleting.
        // A side with no ids makes no call.
        suspend fun markDeleting(ids: Collection<Long>) {
            val pIds = ids.filter { it < 0 }
            // Row thật: đánh dấu DELETING
            val realIds = ids.filter { it >= 0 }
            if (realIds.isNotEmpty()) room.markDeleting(realIds)
            // Ghost (id âm): đánh dấu pending của ghost
            if (pIds.isNotEmpty()) room.markPendingDeleting(pIds.map { -it })
        }

        suspend fun markReceivingReal(sourceMessageId: Long, folder: String) {
            room.markReceivingReal(sourceMessageId, folder)
        }

        suspend fun markReplacing(ids: Collection<Long>) {
            room.markReplacing(ids)
        }

        suspend fun maxUid(accountId: String, folder: String): Long? = room.maxUid(accountId, folder)

        suspend fun messageByUids(accountId: String, folder: String, uids: Collection<Long>): List<CoreMessage> =
            room.messageByUids(accountId, folder, uids)

        suspend fun minMaxUid(accountId: String, folder: String): LongLong? = room.minMaxUid(accountId, folder)

        suspend fun minUid(accountId: String, folder: String): Long? = room.minUid(accountId, folder)

        // Không có kết quả theo loại → lấy theo tất cả
        suspend fun minUidByTypes(
            accountId: String,
            folder: String,
            type: MessageFilterType,
            limit: Int = 10,
        ): LongArray {
            // A when used as an expression over MessageFilterType must cover every value to
            // compile, so a new filter type needs a branch here.
            val uids = when (type) {
                MessageFilterType.UNREAD -> room.minUidsUnread(accountId, folder, limit)
                MessageFilterType.FLAGGED -> room.minUidsFlagged(accountId, folder, limit)
                MessageFilterType.WITH_ATTACHMENT -> room.minUidsHasAttachment(accountId, folder, limit)
                MessageFilterType.ALL -> room.minUids(accountId, folder, limit)
            }
            // An empty filtered result falls back to the unfiltered query, so callers cannot tell
            // a filtered list from the fallback. With ALL, an empty folder runs minUids twice.
            return uids.takeIf { it.isNotEmpty() } ?: room.minUids(accountId, folder, limit)
        }

        // limit defaults to 10, as in minUidByTypes.
        suspend fun minUids(accountId: String, folder: String, limit: Int = 10): LongArray =
            room.minUids(accountId, folder, limit)

        suspend fun minUidsBySearch(
            accountId: String,
            folder: String,
            fromText: String?,
            toText: String?,
            subjectText: String?,
            unreadOnly: Boolean,
            flaggedOnly: Boolean,
            hasAttachmentOnly: Boolean,
            limit: Int = 10,
        ): LongArray {
            // Blank or absent from, to and subject text becomes null before the query runs.
            val uids = room.minUidsBySearch(
                accountId,
                folder,
                fromText?.toLikePattern(),
                toText?.toLikePattern(),
                subjectText?.toLikePattern(),
                unreadOnly,
                flaggedOnly,
                hasAttachmentOnly,
                limit
            )
            // Falls back through Func.minUids to the unfiltered list when the search matches
            // nothing.
            return uids.takeIf { it.isNotEmpty() } ?: minUids(accountId, folder, limit)
        }

        suspend fun moveToFolder(id: Long, value: String) {
            room.moveToFolder(id, value)
        }

        suspend fun msgHeaderIdsForAccount(accountId: String): List<String> = room.msgHeaderIdsForAccount(accountId)

        fun observeFolder(accountId: String, folder: String): Flow<List<MailData>> =
            room.observeFolder(accountId, folder)

        fun observeFolderFiltered(
            accountId: String,
            folder: String,
            includeSearch: Boolean,
            unreadOnly: Boolean,
            flaggedOnly: Boolean,
            hasAttachmentOnly: Boolean,
        ): Flow<List<MailData>> = room.observeFolderFiltered(
            accountId, folder, includeSearch, unreadOnly, flaggedOnly, hasAttachmentOnly
        )

        // Uses the same pattern conversion as minUidsBySearch, applied to text as well.
        fun observeSearch(
            accountId: String,
            folder: String,
            fromText: String?,
            toText: String?,
            subjectText: String?,
            text: String?,
            unreadOnly: Boolean,
            flaggedOnly: Boolean,
            hasAttachmentOnly: Boolean,
        ): Flow<List<MailData>> = room.observeSearch(
            accountId,
            folder,
            fromText?.toLikePattern(),
            toText?.toLikePattern(),
            subjectText?.toLikePattern(),
            text?.toLikePattern(),
            unreadOnly,
            flaggedOnly,
            hasAttachmentOnly
        )

        fun observeThread(accountId: String, threadKey: String): Flow<List<MailData>> =
            room.observeThread(accountId, threadKey)

        suspend fun page(accountId: String, folder: String, limit: Int, offset: Int): List<MailData> =
            room.page(accountId, folder, limit, offset)

        // Converts arguments the same way as observeSearch; the PagingSource from room is returned
        // as it is.
        fun pagingSearch(
            accountId: String,
            folder: String,
            fromText: String?,
            toText: String?,
            subjectText: String?,
            text: String?,
            unreadOnly: Boolean,
            flaggedOnly: Boolean,
            hasAttachmentOnly: Boolean,
        ): PagingSource<Int, MailData> = room.pagingSearch(
            accountId,
            folder,
            fromText?.toLikePattern(),
            toText?.toLikePattern(),
            subjectText?.toLikePattern(),
            text?.toLikePattern(),
            unreadOnly,
            flaggedOnly,
            hasAttachmentOnly
        )

        fun pagingSource(accountId: String, folder: String): PagingSource<Int, MailData> =
            room.pagingSource(accountId, folder)

        fun pagingSourceFiltered(
            accountId: String,
            folder: String,
            includeSearch: Boolean,
            unreadOnly: Boolean,
            flaggedOnly: Boolean,
            hasAttachmentOnly: Boolean,
        ): PagingSource<Int, MailData> = room.pagingSourceFiltered(
            accountId, folder, includeSearch, unreadOnly, flaggedOnly, hasAttachmentOnly
        )

        suspend fun pendingByFolder(accountId: String, folder: String): List<CoreMessagePending> =
            room.pendingByFolder(accountId, folder)

        suspend fun pendingIdsBySource(id: Long): List<Long> = room.pendingIdsBySource(id)

        // Expects the negative ghost id: -7 looks up pending row 7.
        suspend fun pendingOfGhost(ghostId: Long): CoreMessagePending? {
            return room.getPendingById(-ghostId)
        }

        suspend fun purgeFolder(accountId: String, folder: String) {
            room.purgeFolder(accountId, folder)
        }

        suspend fun realLocationByHeaderId(accountId: String, headerId: String, excludeFolder: String): MessageLocation? =
            room.realLocationByHeaderId(accountId, headerId, excludeFolder)

        suspend fun realUidByHeaderId(accountId: String, folder: String, headerId: String): Long? =
            room.realUidByHeaderId(accountId, folder, headerId)

        suspend fun relinkChildGhosts(relinks: List<Pair<Long, Long>>) {
            room.relinkChildGhosts(relinks)
        }

        suspend fun relinkRedirectedGhosts(relinks: List<Triple<Long, Long, Long>>) {
            room.relinkRedirectedGhosts(relinks)
        }

        suspend fun restoreStatus(ids: Collection<Long>) {
            room.restoreStatus(ids)
        }

        suspend fun restoreStatusTo(ids: Collection<Long>) {
            room.restoreStatusTo(ids)
        }

        suspend fun rollbackMoveToFolder(id: Long): Int = room.rollbackMoveToFolder(id)

        suspend fun rowsByHeaderContaining(accountId: String, folder: String, key: String): List<CoreMessage> =
            room.rowsByHeaderContaining(accountId, folder, key)

        // Keyed by folder and uid, unlike setFlagsByMsgId, which takes a signed row id.
        suspend fun setFlags(accountId: String, folder: String, uid: Long, flags: Int): Int =
            room.setFlagsByUid(accountId, folder, uid, flags)

        suspend fun setFlagsByMsgId(id: Long, flags: Int) {
            room.setFlags(id, flags)
        }

        suspend fun setFlagsTransaction(accountId: String, folder: String, uidFlags: Map<Long, Int>): Int =
            room.setFlagsTransaction(accountId, folder, uidFlags)

        // Null when the ghost's pending row is missing.
        suspend fun sourceMessageIdOfGhost(ghostId: Long): Long? {
            return room.getPendingById(-ghostId)?.sourceMessageId
        }

        suspend fun staleReceivingRealGhosts(accountId: String, folder: String): List<CoreMessagePending> =
            room.staleReceivingRealGhosts(accountId, folder)

        suspend fun threadMessages(accountId: String, threadKey: String): List<MailData> =
            room.threadMessages(accountId, threadKey)

        suspend fun uidsForFolder(accountId: String, folder: String): List<Long> =
            room.uidsForFolder(accountId, folder)

        suspend fun uidsForFolderArray(accountId: String, folder: String): LongArray =
            room.uidsForFolderArray(accountId, folder)

        suspend fun uidsWithNullSnippet(accountId: String, folder: String, limit: Int): List<Long> =
            room.uidsWithNullSnippet(accountId, folder, limit)

        suspend fun unhidePending(pendingId: Long) {
            room.unhidePending(pendingId)
        }

        suspend fun unlockSearchStatus(accountId: String) {
            room.unlockSearchStatus(accountId)
        }

        suspend fun update(message: CoreMessage) {
            room.update(message)
        }

        suspend fun updateAccountId(oldAccountId: String, newAccountId: String) {
            room.updateAccountId(oldAccountId, newAccountId)
        }

        suspend fun updatePendingAccountId(oldAccountId: String, newAccountId: String) {
            room.updatePendingAccountId(oldAccountId, newAccountId)
        }

        suspend fun updatePendingFolder(pendingId: Long, folder: String) {
            room.updatePendingFolder(pendingId, folder)
        }

        suspend fun upsertAll(messages: Collection<CoreMessage>): List<Long> = room.upsertAll(messages)
    }
}

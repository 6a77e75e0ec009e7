package com.obralix.coremail.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert
import com.obralix.coremail.db.entity.CorePendingAction
import kotlinx.coroutines.flow.Flow
import java.util.concurrent.CancellationException

@Dao
abstract class CorePendingActionDao : DaoFunctions<CorePendingActionDao.Func> {

    /**
     * These codes are inlined into the SQL below and stored in the state and type columns.
     * Renumbering them changes the meaning of rows already stored.
     */
    companion object {
        private const val WAITING = 0
        private const val PENDING = 1
        private const val IN_PROGRESS = 2
        private const val DONE = 3
        private const val FAILED = 4

        private const val COPY = 0
        private const val MOVE = 1
        private const val DELETE = 2
        private const val MARK_SEEN = 3
        private const val TOGGLE_FLAG = 4
        private const val DELETE_FORCE = 5
    }

    /**
     * Created on first use and reused afterwards.
     */
    override val funcs: Func by lazy { Func() }

    inner class Func {
        private val room = this@CorePendingActionDao

        suspend fun claimPending(accountId: String): List<CorePendingAction> =
            room.claimPending(accountId)

        suspend fun convertMoveToCopy(id: Long) {
            room.convertMoveToCopy(id)
        }

        suspend fun delete(id: Long) {
            room.delete(id)
        }

        suspend fun deleteAll(ids: Collection<Long>) {
            room.deleteAll(ids)
        }

        suspend fun deleteAllAction(accountId: String, folder: String) {
            room.deleteAllByFolder(accountId, folder)
        }

        suspend fun deleteFailAction(accountId: String, folder: String) {
            room.deleteFailByFolder(accountId, folder)
        }

        suspend fun deleteWaitingByMessageIds(messageIds: Collection<Long>) {
            room.deleteWaitingByMessageIds(messageIds)
        }

        suspend fun findActiveMoveOrDeleteAtFolder(messageId: Long, folder: String): Boolean =
            room.findActiveMoveOrDeleteAtFolder(messageId, folder)

        suspend fun getById(id: Long): CorePendingAction? =
            room.getById(id)

        suspend fun markCopiedToTarget(ids: Collection<Long>) {
            room.markCopiedToTarget(ids)
        }

        suspend fun moveDeleteUids(accountId: String, folder: String): List<Long> =
            room.moveDeleteUids(accountId, folder)

        fun observeAccount(accountId: String): Flow<List<CorePendingAction>> =
            room.observeAccount(accountId)

        fun observeActiveMoveCount(accountId: String, headerId: String): Flow<Int> =
            room.observeActiveMoveCount(accountId, headerId)

        suspend fun pendingForAccount(accountId: String): List<CorePendingAction> =
            room.pendingForAccount(accountId)

        suspend fun pruneRedundantToggles(ghostMessageId: Long, flags: Int) {
            room.pruneRedundantToggles(ghostMessageId, flags)
        }

        suspend fun purgeDone(accountId: String) {
            room.purgeDone(accountId)
        }

        suspend fun rebindGhosts(rebinds: List<Triple<Long, Long, Long>>) {
            room.rebindGhosts(rebinds)
        }

        suspend fun resetInProgressToPending(accountId: String) {
            room.resetInProgressToPending(accountId)
        }

        suspend fun revertStillInProgress(ids: Collection<Long>) {
            room.revertStillInProgress(ids)
        }

        suspend fun updateAccountId(oldAccountId: String, newAccountId: String) {
            room.updateAccountId(oldAccountId, newAccountId)
        }

        suspend fun updateAllFail(ids: Collection<Long>) {
            room.updateAllFail(ids)
        }

        suspend fun updateState(id: Long, state: Int, timestamp: Long, error: String?) {
            room.updateState(id, state, timestamp, error)
        }

        suspend fun upsert(action: CorePendingAction): CorePendingAction? =
            room.upsert(action)

        suspend fun upsertAll(action: Collection<CorePendingAction>): List<CorePendingAction> =
            room.upsertAll(action)

        suspend fun waitingTogglesByMessageId(messageId: Long): List<CorePendingAction> =
            room.waitingTogglesByMessageId(messageId)
    }

    /**
     * Flips every `PENDING(1)` action of the account to `IN_PROGRESS(2)` and returns
     * the account's in-progress actions.
     */
    @Transaction
    open suspend fun claimPending(accountId: String): List<CorePendingAction> {
        // Both steps run in one transaction, so no action can turn PENDING between them. Rows that
        // were IN_PROGRESS before the call are returned too.
        markAllPendingInProgress(accountId)
        return selectInProgressForAccount(accountId)
    }

    /** Bit 1 of [flags] prunes `MARK_SEEN(3)` toggles, bit 2 prunes `TOGGLE_FLAG(4)` toggles. */
    @Transaction
    open suspend fun pruneRedundantToggles(ghostMessageId: Long, flags: Int) {
        // `AND :boolValue` makes each delete a no-op when its bit is clear. flags = 3 prunes both
        // types and flags = 2 prunes only TOGGLE_FLAG rows, in any folder.
        deleteRedundantToggle(ghostMessageId, MARK_SEEN, (flags and 1) != 0)
        deleteRedundantToggle(ghostMessageId, TOGGLE_FLAG, (flags and 2) != 0)
    }

    /** Each rebind is (old message id, new message id, uid). */
    @Transaction
    open suspend fun rebindGhosts(rebinds: List<Triple<Long, Long, Long>>) {
        // Promotion only matches WAITING rows and sets them PENDING. A later triple whose old id
        // equals an earlier triple's new id therefore does not move rows that were already
        // promoted.
        rebinds.forEach { (oldMessageId, newMessageId, uid) ->
            promoteWaitingToPending(oldMessageId, newMessageId, uid)
        }
    }

    /**
     * Upserts every action on its own; a failing action is skipped, cancellation is rethrown.
     * Returns the non-null results of [upsert].
     */
    @Transaction
    open suspend fun upsertAll(actions: Collection<CorePendingAction>): List<CorePendingAction> =
        actions.mapNotNull { action ->
            runCatching { upsert(action) }
                .onFailure { if (it is CancellationException) throw it }
                .getOrNull()
        }

    /**
     * Merges a new `WAITING`/`PENDING` action with the active actions of the same message
     * before storing it; any other state is stored as it is.
     */
    @Transaction
    open suspend fun upsert(action: CorePendingAction): CorePendingAction? {
        // Actions in other states skip merging and the call returns null.
        if (action.state != WAITING && action.state != PENDING) {
            _upsert(action)
            return null
        }

        // Only a waiting move with a non-null target re-homes toggles; pending moves and deletes
        // leave them alone.
        if (action.state == WAITING) {
            when (action.type) {
                MOVE -> action.targetFolder?.let { targetFolder ->
                    // A waiting move carries the message's toggle/mark actions along to its target folder.
                    updateFolderByType(
                        action.messageId,
                        action.folder,
                        targetFolder,
                        listOf(TOGGLE_FLAG, MARK_SEEN)
                    )
                }

                DELETE ->
                    // A waiting delete drops the message's toggle/mark actions in that folder.
                    deleteByType(action.messageId, action.folder, listOf(TOGGLE_FLAG, MARK_SEEN))
            }
        }

        if (action.type == MOVE || action.type == COPY) {
            // The match is an active move or copy whose target is this action's source folder, so
            // consecutive hops of one message can be merged.
            val lastMatch = findMoveOrCopyTo(action.messageId, action.folder)

            val lastMatchPending = if (lastMatch != null) {
                when (action.type) {
                    // For a copy after a copy, the new copy keeps its own id but starts from the
                    // earlier action's source folder. Copying to B and then from B to C becomes a
                    // copy from A to C. After a move the message leaves A, so the copy stays in B.
                    COPY -> if (lastMatch.type == COPY) action.copy(folder = lastMatch.folder, type = COPY) else action
                    // For a move, the earlier move or copy into this folder is extended to the new
                    // target and keeps its own id and state, with attemptCount reset. Moving A to B
                    // and then B to C becomes one row from A to C.
                    MOVE -> lastMatch.copy(targetFolder = action.targetFolder, attemptCount = 0)
                    else -> action
                }
            } else action

            if (lastMatchPending.folder != lastMatchPending.targetFolder) {
                _upsert(lastMatchPending)
                return null
            }

            // The merged action ends in the folder it starts from, so it is not stored
            if (action.type == MOVE && lastMatch != null) {
                // Moving A to B and back to A cancels out, so the earlier row is deleted and the
                // merged action is returned.
                delete(lastMatch.id)
            } else if (action.type != COPY) {
                // A move with nothing to merge that starts and ends in one folder is dropped
                // without being stored.
                return null
            }
            // A copy that ends in its own source folder is returned but not stored.
            return lastMatchPending
        }

        if (action.type != DELETE) {
            // An existing action of the same type keeps its id
            val initialMatch = findMergeCandidateByType(action.messageId, action.type)
            // The upsert replaces the matched row, so the new action's contents win. The match is
            // not limited to a folder.
            _upsert(initialMatch?.let { action.copy(id = it.id) } ?: action)
            return null
        }

        //if the message processing to one folder but we want to delete it -> remove the movedToX row
        val moveOrCopy = findMoveOrCopyTo(action.messageId, action.folder)
        // With no move or copy into this folder, the delete merges by id into an existing WAITING
        // or PENDING delete of the message.
        if (moveOrCopy == null) {
            val initialMatch = findMergeCandidateByType(action.messageId, DELETE)
            _upsert(initialMatch?.let { action.copy(id = it.id) } ?: action)
            return null
        }
        // The delete cancels a waiting or pending move or copy into this folder, and the removed
        // row is returned.
        delete(moveOrCopy.id)
        // A cancelled copy leaves nothing to delete, so no DELETE row is stored for it.
        if (moveOrCopy.type != COPY) {
            // A cancelled move means the message is still in the move's source folder
            val relocated = action.copy(folder = moveOrCopy.folder)
            val initialMatch = findMergeCandidateByType(relocated.messageId, DELETE)
            _upsert(initialMatch?.let { relocated.copy(id = it.id) } ?: relocated)
        }
        return moveOrCopy
    }

    /** Internal upsert, only used by the upsert functions. */
    @Upsert
    abstract suspend fun _upsert(action: CorePendingAction): Long

    /**
     * No-op unless the row is still a MOVE.
     */
    @Query("UPDATE coreaction SET type = $COPY WHERE id = :id AND type = $MOVE")
    abstract suspend fun convertMoveToCopy(id: Long)

    @Query("DELETE FROM coreaction WHERE id = :id")
    abstract suspend fun delete(id: Long)

    @Query("DELETE FROM coreaction WHERE id IN (:ids)")
    abstract suspend fun deleteAll(ids: Collection<Long>)

    @Query("DELETE FROM coreaction WHERE accountId = :accountId AND folder = :folder")
    abstract suspend fun deleteAllByFolder(accountId: String, folder: String)

    @Query("DELETE FROM coreaction WHERE messageId = :messageId AND folder = :folder AND type IN (:types)")
    abstract suspend fun deleteByType(messageId: Long, folder: String, types: Collection<Int>)

    @Query(
        """
        DELETE FROM coreaction
        WHERE accountId = :accountId AND folder = :folder AND state = $FAILED AND updatedAt <= :now
    """
    )
    /**
     * now defaults to the call time in epoch milliseconds, the unit updateState stores.
     */
    abstract suspend fun deleteFailByFolder(
        accountId: String,
        folder: String,
        now: Long = System.currentTimeMillis()
    )

    @Query("DELETE FROM coreaction WHERE folder = :folder AND id IN (:ids) AND state = $DONE")
    abstract suspend fun deleteIfDone(folder: String, ids: Collection<Long>)

    @Query("DELETE FROM coreaction WHERE messageId = :messageId AND type = :type AND state = $WAITING AND :boolValue")
    abstract suspend fun deleteRedundantToggle(messageId: Long, type: Int, boolValue: Boolean)

    /**
     * Only WAITING rows are deleted, whatever their type or folder.
     */
    @Query("DELETE FROM coreaction WHERE messageId IN (:messageIds) AND state = $WAITING")
    abstract suspend fun deleteWaitingByMessageIds(messageIds: Collection<Long>)

    @Query(
        """
        SELECT EXISTS(
            SELECT 1 FROM coreaction
            WHERE messageId = :messageId
              AND folder = :folder
              AND state IN ($PENDING, $IN_PROGRESS)
              AND type IN ($MOVE, $DELETE)
        )
    """
    )
    abstract suspend fun findActiveMoveOrDeleteAtFolder(messageId: Long, folder: String): Boolean

    /**
     * IN_PROGRESS rows are never merge candidates, so a new action next to one being executed gets
     * its own row.
     */
    @Query("SELECT * FROM coreaction WHERE messageId = :messageId AND type = :type AND state IN ($WAITING, $PENDING) LIMIT 1")
    abstract fun findMergeCandidateByType(messageId: Long, type: Int): CorePendingAction?

    /**Return the ACTIVE MOVE/COPY action targeting a specific folder */
    @Query("SELECT * FROM coreaction WHERE messageId = :messageId AND targetFolder = :folder AND state IN ($WAITING, $PENDING) AND type IN ($COPY, $MOVE) LIMIT 1")
    abstract fun findMoveOrCopyTo(messageId: Long, folder: String): CorePendingAction?

    @Query("SELECT * FROM coreaction WHERE id = :id")
    abstract suspend fun getById(id: Long): CorePendingAction?

    @Query(
        """
        UPDATE coreaction
        SET state = $IN_PROGRESS, updatedAt = CURRENT_TIMESTAMP
        WHERE accountId = :accountId AND state = $PENDING
    """
    )
    abstract suspend fun markAllPendingInProgress(accountId: String)

    @Query(
        """
        UPDATE coreaction
        SET state = $IN_PROGRESS, targetFolder = folder, updatedAt = CURRENT_TIMESTAMP
        WHERE id IN (:ids) AND state = $PENDING AND type != $DELETE_FORCE AND type != $MARK_SEEN
    """
    )
    /**
     * Only PENDING rows other than DELETE_FORCE and MARK_SEEN change. Setting targetFolder to
     * folder leaves each row targeting its own folder.
     */
    abstract suspend fun markCopiedToTarget(ids: Collection<Long>)

    @Query(
        """
        SELECT DISTINCT uid FROM coreaction
        WHERE accountId = :accountId AND folder = :folder AND state IN ($PENDING, $IN_PROGRESS) AND type IN ($MOVE, $DELETE)
    """
    )
    /**
     * A uid that has both a move and a delete is listed once.
     */
    abstract suspend fun moveDeleteUids(accountId: String, folder: String): List<Long>

    @Query(
        """
        SELECT * FROM coreaction
        WHERE accountId = :accountId AND state IN ($PENDING, $IN_PROGRESS)
        ORDER BY id ASC
    """
    )
    abstract fun observeAccount(accountId: String): Flow<List<CorePendingAction>>

    /** Counts the active MOVE/DELETE actions of the account outside the `headerId` folder. */
    @Query("SELECT COUNT(*) FROM coreaction WHERE accountId = :accountId AND state IN ($PENDING, $IN_PROGRESS) AND type IN ($MOVE, $DELETE) AND folder != :headerId")
    abstract fun observeActiveMoveCount(accountId: String, headerId: String): Flow<Int>

    @Query(
        """
        SELECT * FROM coreaction
        WHERE accountId = :accountId AND state = $PENDING
        ORDER BY id ASC
    """
    )
    abstract suspend fun pendingForAccount(accountId: String): List<CorePendingAction>

    /** Flips a `WAITING(0)` ghost of `oldMessageId` to `PENDING(1)` on the new message id and uid. */
    @Query(
        """
        UPDATE coreaction
        SET messageId = :newMessageId,
            uid = :uid,
            state = $PENDING,
            updatedAt = CURRENT_TIMESTAMP
        WHERE messageId = :oldMessageId
          AND state = $WAITING
    """
    )
    abstract suspend fun promoteWaitingToPending(oldMessageId: Long, newMessageId: Long, uid: Long)

    @Query("DELETE FROM coreaction WHERE accountId = :accountId AND state = $DONE")
    abstract suspend fun purgeDone(accountId: String)

    /** Resets every `IN_PROGRESS(2)` action of the account to `PENDING(1)`. */
    @Query(
        """
        UPDATE coreaction
        SET state = $PENDING, updatedAt = CURRENT_TIMESTAMP
        WHERE accountId = :accountId AND state = $IN_PROGRESS
    """
    )
    /**
     * Reset rows are handed out again by the next claimPending.
     */
    abstract suspend fun resetInProgressToPending(accountId: String)

    /** Flips the given `IN_PROGRESS(2)` actions back to `PENDING(1)`; other states are left alone. */
    @Query(
        """
        UPDATE coreaction SET state = $PENDING, updatedAt = CURRENT_TIMESTAMP
        WHERE id IN (:ids) AND state = $IN_PROGRESS
    """
    )
    abstract suspend fun revertStillInProgress(ids: Collection<Long>)

    @Query(
        """
        SELECT * FROM coreaction
        WHERE accountId = :accountId AND state = $IN_PROGRESS
        ORDER BY id ASC
    """
    )
    abstract suspend fun selectInProgressForAccount(accountId: String): List<CorePendingAction>

    /**
     * Rows whose new account id would break a unique or primary-key constraint are skipped and
     * keep the old id.
     */
    @Query("UPDATE OR IGNORE coreaction SET accountId = :newAccountId WHERE accountId = :oldAccountId")
    abstract suspend fun updateAccountId(oldAccountId: String, newAccountId: String)

    /**
     * Only IN_PROGRESS rows become FAILED; all others keep their state.
     */
    @Query("UPDATE coreaction SET state = $FAILED, updatedAt = CAST(strftime('%s', 'now') AS INTEGER) * 1000 WHERE id IN (:ids) AND state = $IN_PROGRESS")
    abstract suspend fun updateAllFail(ids: Collection<Long>)

    @Query(
        """
        UPDATE coreaction
        SET folder = :newFolder
        WHERE messageId = :messageId AND folder = :oldFolder AND type IN (:types)
    """
    )
    /**
     * Rows of the listed types move in any state, IN_PROGRESS included.
     */
    abstract suspend fun updateFolderByType(
        messageId: Long,
        oldFolder: String,
        newFolder: String,
        types: Collection<Int>
    )

    /**
     * Writes any state with no check on the current one, and stores the caller's timestamp as
     * given.
     */
    @Query("UPDATE coreaction SET state = :state, lastError = :error, updatedAt = :timestamp WHERE id = :id")
    abstract suspend fun updateState(id: Long, state: Int, timestamp: Long, error: String?)

    @Query(
        """
        SELECT * FROM coreaction
        WHERE messageId = :messageId AND state = $WAITING AND type IN ($MARK_SEEN, $TOGGLE_FLAG)
        ORDER BY id ASC
    """
    )
    abstract suspend fun waitingTogglesByMessageId(messageId: Long): List<CorePendingAction>
}

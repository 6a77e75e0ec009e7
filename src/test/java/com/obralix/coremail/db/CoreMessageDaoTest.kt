/*
 * Exercises the message, message-info and snooze functions against a real Robolectric database.
 * Each test seeds rows with the base class's `store`, `msg` and `info` helpers. `store` returns
 * the new row ids in argument order, and each info row is reached by the header id "<uid@x>". The
 * tests then check uid-keyed upserts and paging, literal search with filters, thread order, move
 * ghosts and their rollback, flag updates, snoozing, and snippet bookkeeping. Most reads take the
 * current value of a Flow with `first()`.
 */
package com.obralix.coremail.db

import androidx.paging.PagingSource
import com.obralix.coremail.db.entity.CoreMessage
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.MessageFilterType

@RunWith(RobolectricTestRunner::class)
class CoreMessageDaoTest : CoreMailDbTestBase() {
    /**
     * A getter, so every use re-reads `db.messageFuncs` instead of holding on to one instance.
     */
    private val m get() = db.messageFuncs

    @Test
    fun syncedMessagesAreStoredOncePerUidAndPagedNewestFirst() = runBlocking {
        // `ids[1]` is the row id of uid 2, the second pair.
        val ids = store(msg(1) to info(1, "one"), msg(2) to info(2, "two"), msg(3) to info(3, "three"))
        // A second sync of uid 2 updates its row in place.
        assertEquals(listOf(ids[1]), m.upsertAll(listOf(msg(2, flags = 1))))
        // The row holds the flags from the second upsert, and the count below stays 3, so no new
        // row was added.
        assertEquals(1, m.getByUid(A, "INBOX", 2)!!.flags)
        assertEquals(3, m.count(A, "INBOX"))
        // Paging is by limit then offset: limit 2 at offset 0 gives uids 3 and 2, and offset 2
        // leaves uid 1.
        assertEquals(listOf("three", "two"), m.page(A, "INBOX", 2, 0).map { it.subject })
        assertEquals(listOf("one"), m.page(A, "INBOX", 2, 2).map { it.subject })
        // A refresh with no key, a load size of 2 and no placeholders yields the same first page
        // as `page(…, 2, 0)`.
        val page = m.pagingSource(A, "INBOX").load(PagingSource.LoadParams.Refresh(null, 2, false))
        assertEquals(listOf(3L, 2L), (page as PagingSource.LoadResult.Page).data.map { it.uid })
        assertEquals(3L, m.maxUid(A, "INBOX"))
        // The lowest and highest uid are 1 and 3, and a folder with no rows gives null instead of
        // a pair.
        assertEquals(1L to 3L, m.minMaxUid(A, "INBOX")!!.let { it.l0 to it.l1 })
        assertNull(m.minMaxUid(A, "Empty"))
        // The two smallest uids, in ascending order.
        assertEquals(listOf(1L, 2L), m.minUids(A, "INBOX", 2).toList())
        // uid 2 is read, so the unread window starts at 1 and skips it.
        assertEquals(listOf(1L, 3L), m.minUidByTypes(A, "INBOX", MessageFilterType.UNREAD).toList())
        m.deleteByUids(A, "INBOX", listOf(1L))
        // After uid 1 is deleted, the remaining uids come back in ascending order.
        assertEquals(listOf(2L, 3L), m.uidsForFolder(A, "INBOX"))
    }

    @Test
    fun searchMatchesTextLiterallyAndAppliesFilters() = runBlocking {
        // Uid 1 matches on the subject "Invoice 50%" and the sender ann@x. Uid 2 is the only one
        // with flags 2 and an attachment. Uid 3 matches neither.
        store(
            msg(1) to info(1, "Invoice 50%", from = "ann@x"),
            msg(2, flags = 2) to info(2, "invoice 500", attachment = true),
            msg(3) to info(3, "lunch"),
        )
        // Passes the filters to `observeSearch` by position; the search text is its sixth
        // argument.
        suspend fun search(text: String?, from: String? = null, flagged: Boolean = false, attachment: Boolean = false) =
            m.observeSearch(A, "INBOX", from, null, null, text, false, flagged, attachment).first().map { it.uid }
        // Matching ignores case, and the results come newest first.
        assertEquals(listOf(2L, 1L), search("invoice"))
        // % is matched as itself, not as a wildcard.
        assertEquals(listOf(1L), search("50%"))
        // The sender text " ann " still finds ann@x, so surrounding spaces do not stop the match.
        assertEquals(listOf(1L), search(null, from = " ann "))
        assertEquals(listOf(2L), search("invoice", flagged = true, attachment = true))
        // `pagingSearch` takes the search text as its fifth argument, one place earlier than
        // `observeSearch`.
        val page = m.pagingSearch(A, "INBOX", null, null, "lunch", null, false, false, false)
            .load(PagingSource.LoadParams.Refresh(null, 10, false)) as PagingSource.LoadResult.Page
        assertEquals(listOf(3L), page.data.map { it.uid })
    }

    @Test
    fun threadListsItsMessagesOldestFirst() = runBlocking {
        // The rows are stored out of uid order, 5 then 4, while uid 6 belongs to no thread "t".
        store(msg(5) to info(5, "Re: plan", thread = "t"), msg(4) to info(4, "plan", thread = "t"), msg(6) to info(6, "other"))
        // Both thread reads order by uid ascending, so "plan" (uid 4) comes before "Re: plan" (uid
        // 5).
        assertEquals(listOf("plan", "Re: plan"), m.observeThread(A, "t").first().map { it.subject })
        assertEquals(listOf(4L, 5L), m.threadMessages(A, "t").map { it.uid })
    }

    @Test
    fun movingLeavesAGhostInTheTargetAndRollbackRestoresTheSource() = runBlocking {
        val (id) = store(msg(1) to info(1, "to move"))
        // The move hides the source from INBOX and adds a ghost row to Archive.
        m.moveToFolder(id, "Archive")
        assertEquals(emptyList<Long>(), m.observeFolder(A, "INBOX").first().map { it.id })
        val ghost = m.observeFolder(A, "Archive").first().single()
        // Ghost ids are negative, which keeps them apart from real row ids.
        assertTrue(ghost.id < 0)
        assertEquals("to move", ghost.subject)
        assertEquals(id, m.sourceMessageIdOfGhost(ghost.id))
        // A ghost can also be found through the header id of the message it copies.
        assertEquals(listOf(ghost), m.ghostsByHeaderId(A, "<1@x>"))
        // Moving the ghost again only changes its target folder.
        m.moveToFolder(ghost.id, "Work")
        // The pending move record's id is the ghost id negated; the same relation is used when the
        // ghost is flagged below.
        assertEquals(listOf(-ghost.id), m.pendingByFolder(A, "Work").map { it.id })
        // The rollback reports one changed row; the source row is back in INBOX, and the ghost's
        // pending record is gone.
        assertEquals(1, m.rollbackMoveToFolder(id))
        assertEquals(listOf(id), m.observeFolder(A, "INBOX").first().map { it.id })
        assertNull(m.pendingOfGhost(ghost.id))
        // Once no queued action needs it, the ghost and its moving source are cleaned up.
        m.moveToFolder(id, "Archive")
        // The moving source keeps its row, with its status set to the negated STATUS_NORMAL.
        assertEquals(-CoreMessage.STATUS_NORMAL, m.getMessageById(id)!!.status)
        // Called for the target folder, yet it also removes the source row that lived in INBOX.
        m.deleteStaleReceiving(A, "Archive")
        assertNull(m.getMessageById(id))
        assertEquals(emptyList<Long>(), m.observeFolder(A, "Archive").first().map { it.id })
    }

    @Test
    fun flagsReachRealRowsAndGhostsAndCountChangedRows() = runBlocking {
        val (id) = store(msg(1) to info(1, "a"))
        // `insertMoveGhost` returns the pending id; the ghost's own id is its negation.
        val ghostPending = m.insertMoveGhost(m.getMessageById(id)!!, "Archive")
        m.setFlagsByMsgId(id, 1)
        // A negative id sends the update to the ghost's pending record instead of a real row.
        m.setFlagsByMsgId(-ghostPending, 2)
        assertEquals(1, m.getMessageById(id)!!.flags)
        assertEquals(2, m.pendingOfGhost(-ghostPending)!!.flags)
        // Unchanged flags update nothing.
        assertEquals(0, m.setFlags(A, "INBOX", 1, 1))
        // Uid 1 changes to flags 3, while uid 9 has no row, so one changed row is counted.
        assertEquals(1, m.setFlagsTransaction(A, "INBOX", mapOf(1L to 3, 9L to 1)))
        // The filter flags are positional booleans. Uid 1, now with flags 3, passes the third
        // filter and fails the second.
        assertEquals(listOf(1L), m.observeFolderFiltered(A, "INBOX", false, false, true, false).first().map { it.uid })
        assertEquals(emptyList<Long>(), m.observeFolderFiltered(A, "INBOX", false, true, false, false).first().map { it.uid })
    }

    @Test
    fun snoozedMessagesLeaveTheFolderUntilTheyAreReleased() = runBlocking {
        val (id, other) = store(msg(1) to info(1, "later"), msg(2) to info(2, "now"))
        val snoozes = db.snoozeFuncs
        // Snoozing message `id` until 100 removes it from the INBOX view at once.
        snoozes.snooze(A, listOf(id), untilMs = 100, createdAt = 1)
        assertEquals(listOf(other), m.observeFolder(A, "INBOX").first().map { it.id })
        assertEquals(listOf(100L), snoozes.observeSnoozedWithUntil(A).first().map { it.snoozeUntil })
        // The time 50 comes before the snooze, and the due time reported is 100.
        assertEquals(100L, snoozes.nextDue(A, 50))
        assertEquals(emptyList<Long>(), snoozes.releaseDue(A, 99).map { it.id })
        // The release bound is inclusive: at 99 nothing is due, and at 100 the message is.
        assertEquals(listOf(id), snoozes.releaseDue(A, 100).map { it.id })
        assertEquals(emptyList<Long>(), snoozes.observeSnoozed(A).first().map { it.id })
        // The released message returns after `other` in the folder order.
        assertEquals(listOf(other, id), m.observeFolder(A, "INBOX").first().map { it.id })
        // Snoozing again moves the message to the new snooze; the old one, now empty, goes.
        val first = snoozes.snooze(A, listOf(id, other), 200, 2)
        snoozes.snooze(A, listOf(id, other), 300, 3)
        assertEquals(0, snoozes.deleteSnooze(first))
        // Removes the snooze link of `id` alone and counts one row.
        assertEquals(1, snoozes.clearByMessageIds(listOf(id)))
        assertNull(snoozes.nextDue(A, 300))
    }

    @Test
    fun messageInfoKeepsHeadersAndSnippets() = runBlocking {
        store(msg(1) to info(1, "a"), msg(2) to info(2, "b"))
        val infos = db.messageInfoFuncs
        // A header seen again overwrites the stored one.
        infos.upsertAll(listOf(info(1, "a2")))
        assertEquals("a2", infos.get("<1@x>")!!.subject)
        // Both uids still lack a snippet; they are listed newest first, up to the limit of 10.
        assertEquals(listOf(2L, 1L), m.uidsWithNullSnippet(A, "INBOX", 10))
        // The snippet is written through the uid, not through the header id.
        infos.updateSnippetsByUids(A, "INBOX", mapOf(1L to "hello"))
        // From the given uids, only those still without a snippet are returned.
        assertEquals(listOf(2L), m.filterUidSnippet(A, "INBOX", listOf(1L, 2L)))
        // Header ids without a snippet are left out of the result.
        assertEquals(listOf("<1@x>" to "hello"), infos.getSnippetByMsgId(listOf("<1@x>", "<2@x>")).map { it.s1 to it.s2 })
        // "<9@x>" has no stored info, so it is not returned.
        assertEquals(listOf("<2@x>"), infos.filterMsgId(listOf("<2@x>", "<9@x>")))
        m.deleteByUids(A, "INBOX", listOf(2L))
        // Uid 2's message row is gone, so its info row has no message left and is removed.
        infos.cleanOrphanMessageInfo()
        assertNull(infos.get("<2@x>"))
    }
}

/*
 * Checks the mail core's DAOs on a database run under Robolectric, one test per group: accounts,
 * outbox, queued actions, filters, folder renaming, uid state, caches and the address book. Each
 * test seeds rows through the DAO under test and then asserts what lists, flows and lookups
 * return, so the expected values carry the DAOs' ordering, merging and cutoff rules. Data belongs
 * to account A unless a test says otherwise, and each test begins with a database opened afresh by
 * the base class.
 */
package com.obralix.coremail.db

import com.obralix.coremail.db.entity.CoreAccount
import com.obralix.coremail.db.entity.CoreAddress
import com.obralix.coremail.db.entity.CoreAttachmentCache
import com.obralix.coremail.db.entity.CoreBodyCache
import com.obralix.coremail.db.entity.CoreEmailFilter
import com.obralix.coremail.db.entity.CoreFilterCondition
import com.obralix.coremail.db.entity.CoreFolderRow
import com.obralix.coremail.db.entity.CoreMessagePending
import com.obralix.coremail.db.entity.CoreOutboxItem
import com.obralix.coremail.db.entity.CorePendingAction
import com.obralix.coremail.db.entity.CorePendingAction.Companion.STATE_IN_PROGRESS
import com.obralix.coremail.db.entity.CorePendingAction.Companion.STATE_PENDING
import com.obralix.coremail.db.entity.CorePendingAction.Companion.STATE_WAITING
import com.obralix.coremail.db.entity.CorePendingAction.Companion.TYPE_COPY
import com.obralix.coremail.db.entity.CorePendingAction.Companion.TYPE_DELETE
import com.obralix.coremail.db.entity.CorePendingAction.Companion.TYPE_MOVE
import com.obralix.coremail.db.entity.CorePendingAction.Companion.TYPE_TOGGLE_FLAG
import com.obralix.coremail.db.entity.CoreUidState
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.CoreError

@RunWith(RobolectricTestRunner::class)
class CoreMailDaoTest : CoreMailDbTestBase() {

    /**
     * Fixed local server settings; only email and createdAt vary, and createdAt sets the listing
     * order.
     */
    private fun account(email: String, createdAt: Long) = CoreAccount(
        email = email, authType = "PASSWORD", imapHost = "localhost", imapPort = 3143, imapSecurity = 0,
        smtpHost = "localhost", smtpPort = 3025, smtpSecurity = 0, createdAt = createdAt,
    )

    @Test
    fun accountsAreListedLiveAndKeepTheirSettings() = runBlocking {
        val accounts = db.accountFuncs
        accounts.insert(account("b@x", 2))
        accounts.insert(account(A, 1))
        // b@x was inserted first but has createdAt 2, so A with createdAt 1 is listed first: the
        // order follows creation time, not insertion.
        assertEquals(listOf(A, "b@x"), accounts.observeAll().first().map { it.email })
        accounts.setStatus(A, "OK")
        accounts.update(accounts.findByEmail(A)!!.copy(flags = 3))
        // flags 3 with FLAG_SMTP_DISABLED cleared must leave 2, and the OK status survives the
        // update in between because the copy is read after setStatus.
        accounts.clearFlags(A, CoreAccount.FLAG_SMTP_DISABLED)
        assertEquals("OK" to 2, accounts.findByEmail(A)!!.let { it.status to it.flags })
        val extras = db.accountExtendsFuncs
        extras.updateSignature(A, "-- me")
        extras.updateAutoBcc(A, "[\"boss@x\"]")
        // The signature and auto-Bcc follow the rename to the new address; the old address then
        // has no signature.
        extras.renameAccount(A, "new@x")
        assertEquals("-- me", extras.getSignature("new@x"))
        assertEquals("[\"boss@x\"]", extras.observeAutoBccJson("new@x").first())
        assertNull(extras.getSignature(A))
        accounts.delete("b@x")
        assertEquals(listOf(A), accounts.listAll().map { it.email })
        // Every caller shares the one database.
        assertSame(db.database, CoreMailDatabase.getInstance(context))
    }

    @Test
    fun outboxHandsOutPendingAndStaleSendsAndKeepsTheLastError() = runBlocking {
        val outbox = db.outboxFuncs
        val id = outbox.insert(CoreOutboxItem(accountId = A, toAddrs = "bob@x", idempotencyKey = "k1", createdAt = 1))
        // With cutoff 0, a fresh pending item is offered.
        assertEquals(listOf(id), outbox.pendingForAccount(A, sendingStaleBefore = 0).map { it.id })
        assertTrue(outbox.markSendingIfExists(id, timestamp = 100))
        // A send in progress is offered again only once it is older than the cutoff.
        assertEquals(emptyList<Long>(), outbox.pendingForAccount(A, 100).map { it.id })
        assertEquals(listOf(id), outbox.observePendingForAccount(A, 101).first().map { it.id })
        // A sending item cannot be deleted; after retry the same call succeeds.
        assertFalse(outbox.deleteIfNotSending(id))
        outbox.updateState(id, CoreOutboxItem.STATE_FAILED, 200, IOException("refused"), incremental = true)
        val failed = outbox.getById(id)!!
        // The stored error is the exception's toString, and incremental raises attemptCount from 0
        // to 1.
        assertEquals(CoreError("java.io.IOException: refused") to 1, failed.lastError to failed.attemptCount)
        outbox.retry(id)
        // retry resets state, attempt count and error together.
        assertEquals(Triple(CoreOutboxItem.STATE_PENDING, 0, null), outbox.getById(id)!!.let { Triple(it.state, it.attemptCount, it.lastError) })
        assertTrue(outbox.deleteIfNotSending(id))
        assertEquals(emptyList<Long>(), outbox.listForAccount(A).map { it.id })
    }

    @Test
    fun queuedActionsMergeHopsAndAreClaimedOnce() = runBlocking(Dispatchers.IO) {
        val actions = db.pendingFuncs
        fun action(type: Int, from: String, to: String? = null, state: Int = STATE_PENDING) =
            CorePendingAction(accountId = A, messageId = 5, folder = from, uid = 9, type = type, targetFolder = to, state = state)
        // The two hops INBOX to B and B to C collapse into one move from INBOX to C, keeping the
        // first source folder.
        actions.upsert(action(TYPE_MOVE, "INBOX", "B"))
        actions.upsert(action(TYPE_MOVE, "B", "C"))
        assertEquals(listOf("INBOX" to "C"), actions.pendingForAccount(A).map { it.folder to it.targetFolder })
        assertTrue(actions.findActiveMoveOrDeleteAtFolder(5, "INBOX"))
        // The queued move is found at its source folder, and its uid 9 is listed there.
        assertEquals(listOf(9L), actions.moveDeleteUids(A, "INBOX"))
        // Deleting the message where the move was heading cancels the move.
        val cancelled = actions.upsert(action(TYPE_DELETE, "C"))!!
        assertEquals(listOf("INBOX" to TYPE_DELETE), actions.pendingForAccount(A).map { it.folder to it.type })
        assertEquals(TYPE_MOVE, cancelled.type)
        // claimPending marks what it hands out IN_PROGRESS, and revertStillInProgress puts those
        // ids back to PENDING.
        val claimed = actions.claimPending(A)
        assertEquals(listOf(STATE_IN_PROGRESS), claimed.map { it.state })
        actions.revertStillInProgress(claimed.map { it.id })
        assertEquals(listOf(STATE_PENDING), actions.pendingForAccount(A).map { it.state })
        actions.updateState(claimed[0].id, CorePendingAction.STATE_DONE, 1, null)
        // The claimed delete, set to DONE, is removed by purgeDone.
        actions.purgeDone(A)
        assertNull(actions.getById(claimed[0].id))
        // Waiting toggles of a ghost move to the real message once it exists.
        actions.upsert(action(TYPE_TOGGLE_FLAG, "INBOX", state = STATE_WAITING).copy(messageId = -3, boolValue = true))
        // The triple rebinds ghost id -3 to message id 7 and uid 70.
        actions.rebindGhosts(listOf(Triple(-3L, 7L, 70L)))
        assertEquals(listOf(7L to 70L), actions.pendingForAccount(A).map { it.messageId to it.uid })
        // A copy queued after a move starts where the move leaves the message.
        actions.upsert(action(TYPE_MOVE, "INBOX", "B").copy(messageId = 8))
        actions.upsert(action(TYPE_COPY, "B", "C").copy(messageId = 8))
        // Unlike two moves, a copy is not merged into the earlier move: both hops stay.
        assertEquals(setOf("INBOX" to "B", "B" to "C"), actions.pendingForAccount(A).filter { it.messageId == 8L }.map { it.folder to it.targetFolder }.toSet())
    }

    @Test
    fun filtersAreSavedWithTheirConditions() = runBlocking {
        val filters = db.emailFilterFuncs
        val cond = CoreFilterCondition(filterId = 0, field = "FROM", matchType = "CONTAINS", values = listOf("a@x", "b@x"))
        // Each save returns the filter's id, and the conditions show up under that filter although
        // cond says filterId = 0.
        val id = filters.upsertFilterWithConditions(CoreEmailFilter(accountId = A, targetFolder = "Work"), listOf(cond))
        val other = filters.upsertFilterWithConditions(CoreEmailFilter(accountId = A, targetFolder = "Bills"), emptyList())
        filters.upsertFilterWithConditions(CoreEmailFilter(accountId = A, targetFolder = "Spam", isBlacklist = true), listOf(cond))
        filters.reorderFilters(listOf(other, id))
        // reorderFilters puts Bills before Work; Spam, a blacklist filter, does not appear here
        // but in getBlacklistFilters.
        assertEquals(listOf("Bills" to emptyList(), "Work" to listOf("a@x", "b@x")),
            filters.observeFilters(A).first().map { it.filter.targetFolder to it.conditions.flatMap { c -> c.values } })
        // Saving again replaces the conditions.
        filters.upsertFilterWithConditions(CoreEmailFilter(id = id, accountId = A, targetFolder = "Work"), listOf(cond.copy(values = emptyList())))
        // The re-saved Work filter holds one condition with no values in place of the two-value
        // one.
        assertEquals(listOf(emptyList<String>()), filters.getActiveFiltersForFolder(A, "INBOX").filter { it.filter.id == id }.map { it.conditions.single().values })
        assertEquals(listOf("Spam"), filters.getBlacklistFilters(A).map { it.filter.targetFolder })
        // Returns the number of references changed: one, the Work filter.
        assertEquals(1, filters.renameFolderReference(A, "Work", "Jobs"))
        filters.deleteFilter(id)
        // Deleting Work leaves Bills; Spam stays out of this list as before.
        assertEquals(listOf(other), filters.observeFilters(A).first().map { it.filter.id })
    }

    @Test
    fun renamingAFolderMovesItsRowsInEveryTable() = runBlocking(Dispatchers.IO) {
        val folders = db.folderFuncs
        // upsertAll returns a Result, checked here for success.
        assertTrue(folders.upsertAll(listOf(CoreFolderRow(accountId = A, name = "Old", type = "CUSTOM"))).isSuccess)
        val (id) = store(msg(1, folder = "Old") to info(1, "a"))
        // A ghost row for a move into Old, made from message 2 in X, which the rename must carry
        // over too.
        db.messageFuncs.insertMoveGhost(msg(2, folder = "X").copy(id = 2), "Old")
        db.uidStateFuncs.upsert(CoreUidState(A, "Old", 7, 2, 1))
        db.pendingFuncs.upsert(CorePendingAction(accountId = A, messageId = id, folder = "INBOX", uid = 1, type = TYPE_MOVE, targetFolder = "Old"))
        // One call renames the folder row and every row that names Old: messages, ghost entries,
        // uid state and the targets of queued moves.
        folders.updateFolderName(A, mapOf("Old" to "New"))
        assertNull(folders.findByName(A, "Old"))
        assertEquals("New", folders.findByName(A, "New")!!.name)
        // Only the stored message's uid 1 is listed; the ghost shows up in pendingByFolder
        // instead.
        assertEquals(listOf(1L), db.messageFuncs.uidsForFolder(A, "New"))
        assertEquals(listOf<CoreMessagePending>(), db.messageFuncs.pendingByFolder(A, "Old"))
        assertEquals(1, db.messageFuncs.pendingByFolder(A, "New").size)
        assertEquals(7L, db.uidStateFuncs.get(A, "New")!!.uidValidity)
        assertEquals("New", db.pendingFuncs.pendingForAccount(A).single().targetFolder)
        assertEquals(1L, folders.latestMessage(A, "New")!!.uid)
    }

    @Test
    fun uidStateIsKeptPerFolderAndInboxIsAlwaysSubscribed() = runBlocking {
        val states = db.uidStateFuncs
        states.upsert(CoreUidState(A, "INBOX", uidValidity = 7, uidNext = 10, lastUidSeen = 9))
        states.upsert(CoreUidState(A, "Sent", uidValidity = 8, uidNext = 3, lastUidSeen = 2))
        states.updateLastMissedCheck(A, "Sent", 500)
        // INBOX is subscribed without being asked for; Sent is not.
        assertTrue(states.get(A, "INBOX")!!.subscribed)
        assertEquals(false to 500L, states.get(A, "Sent")!!.let { it.subscribed to it.lastMissedCheckAt })
        // A second upsert for the same folder replaces uidValidity 8 with 9.
        states.upsert(CoreUidState(A, "Sent", uidValidity = 9, uidNext = 1, lastUidSeen = 0))
        assertEquals(9L, states.get(A, "Sent")!!.uidValidity)
        states.delete(A, "Sent")
        assertNull(states.get(A, "Sent"))
        // deleteAll removes the state of every folder of the account.
        states.deleteAll(A)
        assertNull(states.get(A, "INBOX"))
    }

    @Test
    fun cachesEvictUnpinnedEntriesLeastRecentlyUsedFirst() = runBlocking {
        val bodies = db.bodyCacheFuncs
        for ((key, at) in listOf("a" to 10L, "b" to 20L, "c" to 30L)) {
            // Three bodies of 100 bytes each, last used at 10, 20 and 30.
            bodies.upsert(CoreBodyCache(key, plain = "x", sizeBytes = 100, lastAccessAt = at))
        }
        bodies.touch("a", 40)
        bodies.setPinned("b", true)
        // Pinned b still counts: 3 × 100 = 300.
        assertEquals(300L, bodies.totalSizeBytes())
        // With a at 40 and b pinned, cutoff 50 gives c at 30, then a at 40, oldest first; cutoff
        // 40 drops a, so an entry at the cutoff is kept.
        assertEquals(listOf("c", "a"), bodies.oldestUnpinned(10, cutoff = 50).map { it.messageHeaderId })
        assertEquals(listOf("c"), bodies.oldestUnpinned(10, cutoff = 40).map { it.messageHeaderId })

        val files = db.attachFuncs
        fun part(n: String, at: Long) = CoreAttachmentCache(accountId = A, msgHeaderId = "<1@x>", partId = n, mimeType = "text/plain",
            fileName = "$n.txt", localPath = "/f/$n", sizeBytes = 5, lastAccessAt = at)
        val first = files.upsert(part("1", 10))
        val second = files.upsert(part("2", 20))
        files.touch(first, 30)
        // first, touched to 30, is now newer than second at 20.
        assertEquals(listOf(second, first), files.oldestUnpinned(10, 100).map { it.id })
        files.setPinned(second, true)
        assertEquals(listOf(first), files.oldestUnpinned(10, 100).map { it.id })
        // The pinned part still counts: 2 × 5 = 10.
        assertEquals(10L, files.totalSizeBytes())
        val (msgId) = store(msg(1) to info(1, "a"))
        // Both parts sit under header <1@x>, the stored message's header id, so both come back for
        // its row id.
        assertEquals(setOf(first, second), files.orphansForMessageIds(listOf(msgId)).map { it.id }.toSet())
    }

    @Test
    fun addressSuggestionsMatchNameOrEmailAndFillMissingNames() = runBlocking {
        val book = db.addressFuncs
        book.upsertAll(listOf(CoreAddress("ann@x", null, A), CoreAddress("bo_b@x", "Bob", A), CoreAddress("boxb@x", null, A), CoreAddress("carl@x", "Ann Lee", "other")))
        // The second upsert fills ann's missing name with Ann but leaves Bob, not Robert, for
        // bo_b.
        book.upsertAll(listOf(CoreAddress("ann@x", "Ann", A), CoreAddress("bo_b@x", "Robert", A)))
        // The query is trimmed; carl@x, named Ann Lee, belongs to another account and is not
        // suggested for A.
        assertEquals(listOf("Ann <ann@x>"), book.suggest(A, " ann ").map { it.formatted() })
        // _ is literal, so "o_b" does not match "boxb".
        assertEquals(listOf("Bob <bo_b@x>"), book.suggest(A, "o_b").map { it.formatted() })
        // A blank query returns nothing.
        assertEquals(emptyList<CoreAddress>(), book.suggest(A, "  "))
        // namesByEmails looks across accounts, so carl@x's name comes back too.
        assertEquals(setOf("Ann", "Bob", "Ann Lee"), book.namesByEmails(listOf("ann@x", "bo_b@x", "carl@x")).map { it.name }.toSet())
    }
}

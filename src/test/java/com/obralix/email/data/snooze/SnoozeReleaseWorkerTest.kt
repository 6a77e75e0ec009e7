/*
 * Runs the snooze release work under Robolectric. Snoozes are written straight into the database
 * for two accounts. Either the scheduler for one account or the app-wide start schedule enqueues
 * the release work, and WorkManager's test driver runs it. The asserts then check which messages
 * are still snoozed, the notification and the screen its tap opens, and the follow-up work
 * scheduled for the next due snooze. Release work is found by the unique name "snooze_release",
 * with the account address appended when it was scheduled for one account.
 */
package com.obralix.email.data.snooze

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.work.WorkInfo
import com.obralix.coremail.db.entity.CoreMessage
import com.obralix.coremail.db.entity.CoreMessageInfo
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import unnamed.CoreMailTestApplication
import unnamed.CoreMailWork
import unnamed.CoreMailWorkTestBase

/** The snooze release as the app schedules it, run by WorkManager's test driver. */
@RunWith(RobolectricTestRunner::class)
@Config(application = CoreMailTestApplication::class)
class SnoozeReleaseWorkerTest : CoreMailWorkTestBase() {
    /**
     * A getter, so each read lists the notifications posted up to that moment.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun theGivenAccountsDueSnoozeIsReleasedAndNotifiedAndItsNextOneScheduled() = runBlocking {
        account(ANN, 0)
        account(BOB, 0)
        // The two row ids come back in subject order and are split into the snooze due soon and
        // the one due later.
        val (soon, later) = store(ANN, "Soon", "Later")
        val bobs = store(BOB, "Bob's")
        val now = System.currentTimeMillis()
        // The first snooze is due in 2 s and the second in an hour; the second account's snooze is
        // already overdue.
        db.snoozeFuncs.snooze(ANN, listOf(soon), now + 2000, now)
        db.snoozeFuncs.snooze(ANN, listOf(later), now + 3_600_000, now)
        db.snoozeFuncs.snooze(BOB, bobs, now - 1, now)

        // Only the first account is rescheduled, so the second account's overdue snooze stays
        // snoozed, as checked below.
        component.snoozeSchedulerProvider.get().reschedule(ANN)
        val first = unique("snooze_release_$ANN")
        // The release is delayed to the earliest due snooze, at most the 2 s until the first one.
        assertTrue(first.initialDelayMillis in 1..2000)
        // Sleeps until the first snooze is due, so the run finds it due; maxOf keeps the sleep
        // from going negative when that time has passed.
        Thread.sleep(maxOf(0, now + 2000 - System.currentTimeMillis()))
        assertEquals(WorkInfo.State.SUCCEEDED, run(first.id).state)

        assertEquals(listOf("Later"), snoozed(ANN))
        assertEquals(listOf("Bob's"), snoozed(BOB))
        val notification = notifications.single()
        assertEquals("A snoozed message is back", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Soon", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        val open = shadowOf(notification.contentIntent).savedIntent
        // Tapping the notification opens the released message: the account, INBOX and the
        // message's row id.
        assertEquals(listOf(ANN, "INBOX", soon), listOf(open.getStringExtra("mail_account_id"), open.getStringExtra("mail_folder"), open.getLongExtra("mail_message_id", 0)))

        // After running, the release schedules its own next run under the same name, told apart
        // from the first by its id.
        val next = workManager.getWorkInfosForUniqueWork("snooze_release_$ANN").get().single { it.id != first.id }
        assertEquals(WorkInfo.State.ENQUEUED, next.state)
        // The next run waits for the snooze due in an hour, less the few seconds the test has
        // already spent.
        assertTrue(next.initialDelayMillis in 3_500_000..3_600_000)
    }

    @Test
    fun theRunAtStartReleasesForActiveAccountsOnlyAndNotifiesNothingWhenSnoozeNotificationsAreOff() = runBlocking {
        val now = System.currentTimeMillis()
        account(ANN, 0)
        // An account whose status is AUTH_FAILED is not active, so its due snooze stays snoozed.
        account(BOB, 0, status = "AUTH_FAILED")
        db.snoozeFuncs.snooze(ANN, store(ANN, "Ann's"), now - 1, now)
        db.snoozeFuncs.snooze(BOB, store(BOB, "Bob's"), now - 1, now)
        // Turning the snooze notifications setting off silences the notification but does not stop
        // the release.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("SNOOZE_NOTIFICATIONS", false).commit()

        // The app-wide schedule enqueues release work under the bare name "snooze_release", which
        // covers every active account.
        CoreMailWork.schedule(app)
        assertEquals(WorkInfo.State.SUCCEEDED, awaitEnd(unique("snooze_release").id).state)

        assertEquals(emptyList<String>(), snoozed(ANN))
        assertEquals(listOf("Bob's"), snoozed(BOB))
        assertEquals(0, notifications.size)
    }

    /** Stores one INBOX message a subject, as a sync does, and gives their ids. */
    private suspend fun store(email: String, vararg subjects: String): List<Long> {
        // Message info rows are keyed by the header id "<subject@email>", which the message rows
        // below point back to through msgHeaderId.
        db.messageInfoFuncs.upsertAll(subjects.map { CoreMessageInfo("<$it@$email>", subject = it, fromAddr = "cat@x") })
        // UIDs count from 1 in subject order; the row ids returned are what the snoozes refer to.
        return db.messageFuncs.upsertAll(subjects.mapIndexed { uid, it -> CoreMessage(accountId = email, folder = "INBOX", uid = uid + 1L, uidValidity = 1, msgHeaderId = "<$it@$email>") })
    }

    /**
     * Reads the first value the snooze flow emits and keeps only the subjects.
     */
    private suspend fun snoozed(email: String) = db.snoozeFuncs.observeSnoozed(email).first().map { it.subject }

    private companion object {
        const val ANN = "ann@localhost"
        const val BOB = "bob@localhost"
    }
}

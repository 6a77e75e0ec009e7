/*
 * Cleans up drafts for one account in a WorkManager job. Its input data carries the account email,
 * a list of message ids and an optional id to keep. It initialises CoreMailEcho if needed, obtains
 * DraftService through a Hilt entry point and runs cleanupDrafts on the IO dispatcher. It retries
 * while any id stays unresolved, for a bounded number of attempts.
 */
package com.obralix.email.data.draft

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.CoreMailEcho
import unnamed.CoreMailEchoHolder
import unnamed.DraftService

class DraftCleanupWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface DraftWorkerEntryPoint {
        fun draftService(): DraftService
    }

    override suspend fun doWork(): Result {
        val targetEmail = inputData.getString("account_email") ?: return Result.success()
        val messageIds = inputData.getStringArray("message_ids")?.toList() ?: emptyList()

        // A blank keep id counts as absent, so it neither triggers work nor forces retries.
        val keepLatestId = inputData.getString("keep_latest_message_id")?.takeIf { it.isNotBlank() }

        // With a blank account or nothing to process, success is returned so the job is not
        // rescheduled.
        if (targetEmail.isBlank() || (messageIds.isEmpty() && keepLatestId == null)) return Result.success()

        // Initialize before the entry point is resolved
        if (CoreMailEchoHolder.instance == null) {
            CoreMailEcho.init(applicationContext)
        }

        val entryPoint = EntryPointAccessors.fromApplication(applicationContext, DraftWorkerEntryPoint::class.java)
        val service = entryPoint.draftService()

        val notFoundIds = withContext(Dispatchers.IO) {
            service.cleanupDrafts(
                targetEmail = targetEmail,
                keepLatestMessageId = keepLatestId,
                messageIds = messageIds
            )
        }.second

        // Only the second element of cleanupDrafts' pair is used. A given keep id always counts as
        // unresolved, so the job retries until runAttemptCount reaches 3: attempts 0, 1 and 2
        // retry, and attempt 3 succeeds regardless.
        val unresolvedIds = (if (keepLatestId != null) listOf(keepLatestId) else emptyList()) + notFoundIds
        return if (unresolvedIds.isNotEmpty() && runAttemptCount < 3) Result.retry() else Result.success()
    }
}

/*
 * Saves a queued draft to the mail server from a background worker. doWork reads the queue id and
 * makes sure the core mail layer is initialised and ready. It then gets the repositories through
 * the Hilt entry point and runs processDraftUpload under the account lock, without cancellation.
 * processDraftUpload checks for a copy stored by an earlier attempt, uploads attachments, resolves
 * the reference id and saves the draft, reading the queue entry's state during the save so that an
 * edit or removal stops the work. Success deletes the local draft and queue entry; failures go to
 * handleFailure, where a retry-policy function chooses between retry and failure.
 */
package com.obralix.email.data.draft

import android.content.Context
import android.widget.Toast

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.obralix.mail.email.emailclient.R

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent

import kotlin.time.Duration.Companion.milliseconds

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

import unnamed.AppError
import unnamed.AppLog
import unnamed.AttachmentManager
import unnamed.ComposeNotificationNotifier
import unnamed.CoreMailEcho
import unnamed.CoreMailEchoHolder
import unnamed.DraftData
import unnamed.DraftRepository
import unnamed.DraftState
import unnamed.GenericAppError
import unnamed.LocalDraftRepository
import unnamed.MailRepository
import unnamed.OutcomeFailure
import unnamed.OutcomeSuccess
import unnamed.ReferenceFound
import unnamed.ReferenceNotFound
import unnamed.RetryPolicy
import unnamed.UploadAborted
import unnamed.UploadCompleted
import unnamed.UploadFailed
import unnamed.enqueue
import unnamed.forEachMessage
import unnamed.resolveRecipients
import unnamed.resolveReferenceId
import unnamed.rootCause
import unnamed.uploadAttachments

/**
 * WorkManager worker that stores a queued draft on the mail server.
 *
 * On success the queue entry is removed; on failure the retry policy decides
 * whether the work is retried or the entry is marked as failed.
 */
class DraftSaveWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        // A missing queue id ends the work as success, so WorkManager never reruns input that
        // cannot succeed.
        val queueId = inputData.getString("queue_id") ?: return Result.success()
        if (CoreMailEchoHolder.instance == null) {
            CoreMailEcho.init(applicationContext)
        }
        try {
            // If the core mail layer is not ready within 5 seconds, the work retries instead of failing.
            withTimeout(5000L.milliseconds) { CoreMailEcho.awaitReady() }
        } catch (e: Throwable) {
            // Catching Throwable sends any error from init or awaitReady to retry, not only the
            // timeout.
            return Result.retry()
        }
        val context = applicationContext
        val entry = EntryPointAccessors.fromApplication(
            context,
            WorkerEntryPoint::class.java
        )
        val repo = entry.draftRepository()
        val mailRepository = entry.mailRepository()
        // A draft already gone from the queue, or one without an account, counts as done.
        val draft = repo.load(queueId) ?: return Result.success()
        val accountId = draft.accountId ?: return Result.success()

        // NonCancellable lets the server save and the local cleanup both finish if the worker is
        // stopped midway, and the account lock keeps work for one account from overlapping.
        return withContext(NonCancellable) {
            mailRepository.withAccountLock(accountId) {
                processDraftUpload(
                    queueId,
                    repo,
                    mailRepository,
                    entry.localDraftRepository(),
                    entry.attachmentManager()
                )
            }
        }
    }

    private suspend fun processDraftUpload(
        queueId: String,
        repo: DraftRepository,
        mailRepository: MailRepository,
        localDrafts: LocalDraftRepository,
        attachmentManager: AttachmentManager
    ): Result {
        // The draft is loaded again inside the lock, because it may have changed or been removed
        // while the lock was awaited.
        val draft = repo.load(queueId) ?: return Result.success()
        // When isDue holds for the current time, the draft is handed to scheduleRetry, which
        // enqueues new work and reports success instead of saving now.
        if (draft.isDue(System.currentTimeMillis())) {
            return scheduleRetry(draft)
        }
        val accountId = draft.accountId!!

        // A previous attempt may already have stored this draft on the server
        if (runAttemptCount > 0) {
            // Only reruns search the server for a message with this draft's message id; any match
            // is cached and treated as a completed save, with the reference id used for recipient
            // resolution.
            val lookup = mailRepository.findByMessageId(accountId, draft.messageId)
            val found = lookup is OutcomeSuccess<*>
            val existing = (lookup as? OutcomeSuccess)?.data ?: emptyList()
            if (existing.isNotEmpty()) {
                forEachMessage(existing) { mailRepository.cacheMessage(accountId, it) }
                finishDraftSave(mailRepository, accountId, draft, true, false)
                localDrafts.delete(queueId, draft.messageId)
                repo.remove(queueId)
                showToast(R.string.compose_draft_saved)
                return Result.success()
            }
            // A successful lookup that found nothing, for a draft that replaces another, retries
            // on attempts 1 and 2 before a new save is tried.
            if (found && draft.replacedDraftId != null && runAttemptCount < 3) {
                return Result.retry()
            }
        }

        var current = draft
        if (draft.attachments.isNotEmpty()) {
            val upload = uploadAttachments(
                draft.attachments,
                draft.recipients,
                { localDrafts.attachmentFile(it) },
                { attachmentManager.upload(accountId, it) },
                { repo.updateAttachment(queueId, it) }
            )
            when (upload) {
                // The draft is reloaded so that `current` carries the attachment changes written
                // through updateAttachment.
                UploadCompleted -> current = repo.load(queueId) ?: return Result.success()
                UploadAborted -> {
                    // An abort whose queue entry is gone counts as success; otherwise it is
                    // handled as a generic error under the normal retry rule.
                    if (repo.load(queueId) == null) {
                        return Result.success()
                    }
                    return handleFailure(repo, queueId, GenericAppError(), RetryPolicy::shouldRetry)
                }
                is UploadFailed -> return handleFailure(
                    repo, queueId, upload.error, RetryPolicy::shouldRetryAttachment
                )
            }
        }

        val lookup = resolveReferenceId(draft.recipients, draft.referenceId) {
            mailRepository.lookupReference(accountId, it)
        }
        val referenceId = when (lookup) {
            is ReferenceFound -> lookup.id
            ReferenceNotFound -> {
                // A missing reference retries on attempts 0 to 4; from attempt 5 the save goes
                // ahead with the draft's own referenceId.
                if (runAttemptCount < 5) {
                    return Result.retry()
                }
                draft.referenceId
            }
        }
        val replacing = draft.replacedDraftId != null
        var state = DraftState.OPEN
        // The callback records the queue entry's state each time it runs and lets the save
        // continue only while that state is OPEN, so `state` afterwards holds the last value read.
        val saved = mailRepository.saveDraft(current.toMessage(), referenceId) {
            state = repo.stateOf(queueId)
            state == DraftState.OPEN
        }
        when (state) {
            DraftState.GONE -> return Result.success()
            DraftState.EDITING -> {
                // A draft being edited is reloaded and rescheduled, so the newest content is the
                // one that gets saved.
                val latest = repo.load(queueId) ?: return Result.success()
                return scheduleRetry(latest)
            }
            DraftState.OPEN -> when (saved) {
                is OutcomeSuccess<*> -> finishDraftSave(mailRepository, accountId, draft, false, replacing)
                is OutcomeFailure -> return handleFailure(repo, queueId, saved.error, RetryPolicy::shouldRetry)
            }
        }
        // Cleanup happens only after a confirmed save on the OPEN path; every other branch has
        // already returned.
        localDrafts.delete(queueId, draft.messageId)
        repo.remove(queueId)
        showToast(R.string.compose_draft_saved)
        return Result.success()
    }

    // ── Helpers ───────────────────────────────────────────────────────────

    private suspend fun finishDraftSave(
        mailRepository: MailRepository,
        accountId: String,
        draft: DraftData,
        useReferenceId: Boolean,
        removeReplaced: Boolean
    ) {
        // The draft's referenceId is passed only when useReferenceId is true, which is the path
        // where an earlier attempt had already stored the draft.
        val resolved = resolveRecipients(
            draft.recipients,
            if (useReferenceId) draft.referenceId else null,
            { mailRepository.lookupContact(accountId, it) },
            { mailRepository.lookupGroup(accountId, it) }
        )
        // When replacing, every message found under the replaced draft's id is deleted from the
        // server.
        if (removeReplaced) {
            val lookup = mailRepository.findByMessageId(accountId, draft.replacedDraftId!!)
            val replaced = (lookup as? OutcomeSuccess)?.data ?: emptyList()
            forEachMessage(replaced) { mailRepository.deleteMessage(accountId, it) }
        }
        ComposeNotificationNotifier.show(
            applicationContext,
            draft.accountId,
            resolved.recipients,
            if (removeReplaced) draft.messageId else null
        )
    }

    /**
     * Returns success because the newly enqueued work takes over. The delay is the rest of the
     * hold window plus 5000 ms; for example, if HOLD_MS minus (now minus sendAt) is 360000, the
     * delay is 365000 ms, and when sendAt is null or the draft is not due it is just 5000 ms.
     */
    private fun scheduleRetry(draft: DraftData): Result {
        val context = applicationContext
        val now = System.currentTimeMillis()
        val sendAt = draft.sendAt
        // Wait out the rest of the 10-minute window, plus 5 seconds
        enqueue(
            context,
            draft.id,
            draft.accountId,
            4,
            (if (sendAt != null && draft.isDue(now)) DraftData.HOLD_MS - (now - sendAt) else 0L) + 5000L
        )
        return Result.success()
    }

    private suspend fun handleFailure(
        repo: DraftRepository,
        queueId: String,
        error: AppError,
        shouldRetry: (AppError, Int) -> Boolean
    ): Result {
        // The policy function gets the error and the attempt count, so callers can apply a
        // different rule to attachment failures.
        val retry = shouldRetry(error, runAttemptCount)
        val log = AppLog.instance
        val errorName = error::class.simpleName
        val causeName = error.rootCause()::class.simpleName
        val draft = repo.load(queueId)
        log.w("Draft save failed: $errorName ($causeName), attachments=${draft?.attachments?.size}, retry=$retry")
        if (retry) {
            return Result.retry()
        }
        // The entry is kept but flagged as failed, so the draft is not lost once retries stop.
        repo.setFailed(queueId, true)
        showToast(R.string.compose_draft_save_failed)
        return Result.failure()
    }

    private suspend fun showToast(messageRes: Int) {
        // Toasts must be shown on the main thread, while the worker runs on a background
        // dispatcher.
        withContext(Dispatchers.Main) {
            Toast.makeText(applicationContext, messageRes, Toast.LENGTH_SHORT).show()
        }
    }

    // ── Entry point for Hilt ────────────────────────────────────────────

    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface WorkerEntryPoint {
        /**
         * The worker is not built by Hilt, so it reads its singleton dependencies through this
         * entry point.
         */
        fun draftRepository(): DraftRepository

        fun mailRepository(): MailRepository

        fun localDraftRepository(): LocalDraftRepository

        fun attachmentManager(): AttachmentManager
    }
}

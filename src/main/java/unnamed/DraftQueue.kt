/*
 * Re-queues saved drafts after a restart and enqueues each draft's save as WorkManager work keyed
 * by its queue id. DraftQueue bundles the context and the repositories that the task reads.
 * DraftQueueTask walks DraftRepository.pending() and hands every id to enqueue(), which alone
 * decides the shape of the request.
 */
package unnamed

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.obralix.email.data.draft.DraftSaveWorker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import java.util.concurrent.TimeUnit

/** The drafts waiting to be saved; its scope outlives the activity that starts its work. */
class DraftQueue(val context: Context, val drafts: DraftRepository, val localDrafts: LocalDraftRepository) {
    /**
     * SupervisorJob keeps one failed child from cancelling the others, and Dispatchers.IO suits
     * the file and network work launched here.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
}

/** Runs once per fresh start: each draft still queued (not marked failed) gets its save enqueued again. */
class DraftQueueTask(private val queue: DraftQueue) {
    suspend fun run() {
        // A delay of 0 lets each save run as soon as a network is connected.
        queue.drafts.pending().forEach { enqueue(queue.context, it.id, it.accountId, 0, 0L) }
    }
}

/**
 * Enqueues [DraftSaveWorker] for the queued draft [queueId] after [delayMs], once online, as the
 * draft's unique work "draft_save_<queueId>": a save enqueued while another runs (the worker putting
 * itself off) follows it. The draft names its account itself; [reason] says why the save was
 * enqueued (the worker passes 4 when it puts itself off). Neither changes the work.
 */
fun enqueue(context: Context, queueId: String, accountId: String?, reason: Int, delayMs: Long) {
    // Only the queue id travels as input data; the draft itself stays in its queue file.
    val request = OneTimeWorkRequestBuilder<DraftSaveWorker>()
        .setInitialDelay(delayMs, TimeUnit.MILLISECONDS)
        .setInputData(workDataOf("queue_id" to queueId))
        .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
        .build()
    // APPEND_OR_REPLACE chains the new save after an unfinished save of the same draft. It starts
    // a fresh chain when the earlier save failed or was cancelled, so one failure does not block
    // later saves.
    WorkManager.getInstance(context).enqueueUniqueWork("draft_save_$queueId", ExistingWorkPolicy.APPEND_OR_REPLACE, request)
}

package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** The drafts waiting to be saved; its scope outlives the activity that starts its work. */
class DraftQueue {
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
}

/** Runs the draft queue once per fresh start. Nothing is queued until drafts are saved, so there is nothing to run yet. */
class DraftQueueTask(private val queue: DraftQueue) {
    suspend fun run() {
    }
}

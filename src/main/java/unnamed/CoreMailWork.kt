/*
 * Enqueues the app's standing background mail work through WorkManager: a periodic sync and a
 * one-time snooze release. Each is enqueued under a fixed unique name, so calling this again at a
 * later start leaves work that is already queued alone.
 */
package unnamed

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.obralix.coremail.sync.background.CoreMailSyncWorker
import com.obralix.email.data.snooze.SnoozeReleaseWorker
import java.util.concurrent.TimeUnit

/**
 * The core mail work enqueued at start (each kept if already enqueued): the sync of every active
 * account every 15 minutes while online, and one release of the snoozes due, which schedules each
 * account's next release.
 */
object CoreMailWork {
    /**
     * Callable from Java as a static method. It can run on every start, because KEEP turns each
     * later call into a no-op while the work is still queued.
     */
    @JvmStatic
    fun schedule(context: Context) {
        val workManager = WorkManager.getInstance(context)
        // Only the sync needs a connected network; the snooze release is enqueued without
        // constraints.
        val online = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
        // 15 minutes is the shortest period WorkManager allows. KEEP leaves the running schedule
        // in place instead of restarting its period.
        workManager.enqueueUniquePeriodicWork(
            "core_mail_sync", ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<CoreMailSyncWorker>(15, TimeUnit.MINUTES).setConstraints(online).build(),
        )
        workManager.enqueueUniqueWork("snooze_release", ExistingWorkPolicy.KEEP, OneTimeWorkRequest.from(SnoozeReleaseWorker::class.java))
    }
}

/*
 * Enqueues three workers to run once a day whenever the device is connected to a network, each as
 * unique periodic work named by its class's simple name.
 */
package unnamed

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.obralix.email.data.contribution.ConfigContributionWorker
import com.obralix.email.data.logintrace.LoginTraceWorker
import com.obralix.email.data.provider.ProviderCatalogSyncWorker
import java.util.concurrent.TimeUnit

/** The app's daily network work, enqueued at start-up under each worker's name (kept if already enqueued). */
object PeriodicWork {
    @JvmStatic
    fun schedule(context: Context) {
        val network = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
        // KEEP leaves an already-enqueued request and its timing alone, so calling this on every
        // start does not reset the daily period; a renamed worker class gets a new name and is
        // enqueued as a second job.
        listOf(LoginTraceWorker::class.java, ConfigContributionWorker::class.java, ProviderCatalogSyncWorker::class.java).forEach {
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                it.simpleName,
                ExistingPeriodicWorkPolicy.KEEP,
                PeriodicWorkRequest.Builder(it, 1, TimeUnit.DAYS).setConstraints(network).build(),
            )
        }
    }
}

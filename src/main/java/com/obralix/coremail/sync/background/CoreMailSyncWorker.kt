/*
 * Runs the mail sync as a WorkManager coroutine job, switching to the IO dispatcher and returning
 * whatever Result runCoreMailSync produces for this worker.
 */
package com.obralix.coremail.sync.background

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.runCoreMailSync

class CoreMailSyncWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) { runCoreMailSync(this@CoreMailSyncWorker) }
}

/*
 * Uploads stored server-configuration entries in a background job, then clears them locally.
 * doWork loads every entry through a Hilt entry point and splits them by validation. It deletes
 * the invalid ones and posts the valid ones as one JSON payload, deleting those only when the
 * upload reports success. A failed upload or any exception asks WorkManager to retry, and the
 * retry starts from whatever remains in the store.
 */
package com.obralix.email.data.contribution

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
import unnamed.ConfigContributionDao
import unnamed.ConfigUploader
import unnamed.ConfigValidator
import unnamed.toUploadJson

class ConfigContributionWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    /**
     * Dependencies are pulled from the singleton component through this interface rather than
     * injected into the constructor.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface ConfigWorkerEntryPoint {
        fun repository(): ConfigContributionDao
        fun uploader(): ConfigUploader
    }

    override suspend fun doWork(): Result {
        return try {
            val apiUrl = "https://logs.example/api/v1/uploadConfigEC"
            val entryPoint = EntryPointAccessors.fromApplication(applicationContext, ConfigWorkerEntryPoint::class.java)

            val entities = entryPoint.repository().getAll()
            if (entities.isEmpty()) return Result.success()

            // An entry passes only when all three names pass isValid and neither port is 0; a port
            // of 0 alone sends it to rejectedList.
            val (compliantList, rejectedList) = entities.partition {
                ConfigValidator.isValid(it.domain) && ConfigValidator.isValid(it.incomingHost) &&
                        ConfigValidator.isValid(it.outgoingHost) && it.incomingPort != 0 && it.outgoingPort != 0
            }

            // Entries that fail validation are dropped without uploading
            rejectedList.forEach { entryPoint.repository().delete(it.domain) }

            if (compliantList.isEmpty()) return Result.success()

            val serverDto = compliantList.toUploadJson()
            val isSuccess = withContext(Dispatchers.IO) {
                entryPoint.uploader().upload(apiUrl, serverDto)
            }

            if (isSuccess) {
                // Entries are removed only after a confirmed upload, so on false the same entries
                // are sent again on retry.
                compliantList.forEach { entryPoint.repository().delete(it.domain) }
                Result.success()
            } else {
                Result.retry()
            }
        } catch (e: Exception) {
            // Exceptions from getAll, delete or upload all lead to retry, never to failure.
            Result.retry()
        }
    }
}

/*
 * Uploads queued login trace rows in batches as a background job. When the feature flag is on, it
 * reads one batch, turns it into a JSON array string, compresses it and wraps it in a versioned
 * JSON envelope, then sends it on the IO dispatcher. Rows are deleted only after the send returns
 * true, and any remaining rows, a failed send or an exception all return retry, so WorkManager
 * keeps rerunning the worker until the queue is empty.
 */
package com.obralix.email.data.logintrace

import android.content.Context
import androidx.room.withTransaction
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import unnamed.AppComponent
import unnamed.compress
import unnamed.toJsonArray

class LoginTraceWorker(
    appContext: Context,
    params: WorkerParameters,
) : CoroutineWorker(appContext, params) {
    /**
     * Marker interface for Hilt; the accessor result is cast to AppComponent to reach its
     * providers.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface LoginTraceEntryPoint

    override suspend fun doWork(): Result {
        return try {
            val context = applicationContext
            val entryPoint =
                EntryPointAccessors.fromApplication(context, LoginTraceEntryPoint::class.java) as AppComponent
            // With the flag off, the run succeeds without reading or deleting anything, so queued
            // rows stay in place.
            if (entryPoint.featureConfigProvider.get().isLoginTraceEnabled()) {
                val dao = entryPoint.loginTraceRepositoryProvider.get()
                // The batch size comes from remote config, and coerceAtLeast keeps it at 1 or
                // more, so a configured 0 or -5 still fetches one row.
                val batchSize =
                    entryPoint.featureConfigProvider.get().remoteConfig.getLong(20L, "login_trace_batch_size")
                        .toInt()
                val entries =
                    dao.getBatch(batchSize.coerceAtLeast(minimumValue = 1))

                // An empty queue means there is nothing to send, so the run ends as a success.
                if (entries.isEmpty()) {
                    Result.success()
                } else {
                    val compressed = entries
                        .toJsonArray()
                        .toString()
                        .compress()
                    val body =
                        JSONObject()
                            .put("v", 2)
                            .put("app_id", "YOUR_APP_ID")
                            .put("data", compressed)
                            .toString()

                    val api = entryPoint.loginTraceApiProvider.get()
                    val ok =
                        withContext(Dispatchers.IO) { api.send(body) }
                    if (ok) {
                        val repository = entryPoint.loginTraceRepositoryProvider.get()
                        // Only the ids of the rows just sent are deleted, so rows queued during
                        // the upload stay for a later run.
                        val ids = entries.map { it.id }
                        repository.database.withTransaction {
                            repository.deleteByIds(ids)
                        }
                        if (entryPoint.loginTraceRepositoryProvider.get().count() > 0) {
                            // More rows remain: retry to drain the backlog.
                            Result.retry()
                        } else {
                            Result.success()
                        }
                    } else {
                        // The send returned false, so nothing was deleted and the same rows are
                        // read again on the next run.
                        Result.retry()
                    }
                }
            } else {
                Result.success()
            }
        } catch (e: Exception) {
            // Rows stay queued; the next run retries them.
            Result.retry()
        }
    }
}

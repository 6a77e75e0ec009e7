/*
 * Runs the provider catalogue repository's sync as a WorkManager job. The repository is reached
 * through a Hilt entry point cast to AppComponent, and an exception from either that lookup or the
 * sync is turned into a retry.
 */
package com.obralix.email.data.provider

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
import unnamed.AppComponent

/**
 * Syncs the provider catalogue on the IO dispatcher.
 */
class ProviderCatalogSyncWorker(
    appContext: Context,
    params: WorkerParameters,
) : CoroutineWorker(appContext, params) {

    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface ProviderCatalogSyncEntryPoint

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        try {
            val entryPoint = EntryPointAccessors.fromApplication(
                applicationContext,
                ProviderCatalogSyncEntryPoint::class.java,
            ) as AppComponent
            entryPoint.providerCatalogRepositoryProvider.get().sync()
            Result.success()
        } catch (e: Exception) {
            // Retry keeps the work scheduled, and WorkManager reruns it after its backoff delay.
            Result.retry()
        }
    }
}

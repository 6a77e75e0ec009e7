/*
 * Wakes snoozed messages whose snooze time has passed, and calls the scheduler's reschedule for
 * each account it handles. It first makes sure the CoreMailEcho core exists and gets the scheduler
 * and settings through the entry point. It then picks accounts from the input data or the account
 * table, and handles each account in turn.
 */
package com.obralix.email.data.snooze

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import kotlinx.coroutines.flow.first
import unnamed.AccountEmail
import unnamed.AppComponent
import unnamed.CoreMailEcho
import unnamed.CoreMailEchoHolder
import unnamed.NotificationKind
import unnamed.SettingKey
import unnamed.SnoozeNotifier

/**
 * Releases expired snoozes for the account passed as "account_email", or for every
 * active account, notifies about the released messages and then reschedules each
 * account. Per-account release failures are skipped; any other failure retries.
 */
class SnoozeReleaseWorker(
    appContext: Context,
    params: WorkerParameters,
) : CoroutineWorker(appContext, params) {

    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface SnoozeReleaseEntryPoint

    override suspend fun doWork(): Result {
        val appContext = applicationContext
        // runCatching catches every throwable, including cancellation, and the fold turns any of
        // them into retry.
        return runCatching {
            // The core is initialised only when no instance exists yet, because database() and
            // messages() are used below.
            if (CoreMailEchoHolder.instance == null) {
                CoreMailEcho.init(applicationContext)
            }
            val entryPoint = EntryPointAccessors.fromApplication(
                appContext, SnoozeReleaseEntryPoint::class.java,
            ) as AppComponent
            val scheduler = entryPoint.snoozeSchedulerProvider.get()
            val settings = entryPoint.settingsStoreProvider.get()
            val targetAccount = inputData.getString("account_email")
            // An explicit account_email skips the status filter, so that account is processed even
            // if it is not ACTIVE.
            val accounts = if (targetAccount != null) {
                listOf(AccountEmail(targetAccount))
            } else {
                // first() takes one snapshot of the observed account list instead of collecting
                // it, which lets the worker finish.
                CoreMailEcho.database().accountFuncs.observeAll().first()
                    .filter { it.status == "ACTIVE" }
                    .map { AccountEmail(it.email) }
            }
            accounts.forEach { account ->
                val email = account.value
                // Both a thrown exception and a failed result become an empty list, so one
                // account's failure does not stop the rest.
                val released = runCatching {
                    CoreMailEcho.messages()
                        .releaseExpiredSnoozes(System.currentTimeMillis(), email)
                        .getOrNull()
                }.getOrNull() ?: emptyList()
                if (released.isNotEmpty()) {
                    // A notification needs released messages and the SNOOZE kind to be enabled.
                    // The stored setting falls back to false when it has not been set.
                    if (NotificationKind.SNOOZE.isEnabled(settings, null)) {
                        val notificationSetting =
                            settings.observeBoolean(SettingKey.SNOOZE_NOTIFICATION_SETTING, false).first()
                        SnoozeNotifier.notifyReleased(appContext, email, released, notificationSetting)
                    }
                }
                // Reschedule runs for every account, even one whose release failed or released
                // nothing. If it throws, the whole job retries and runs the release again for
                // accounts that were already done.
                scheduler.reschedule(email)
            }
        }.fold(
            onSuccess = { Result.success() },
            onFailure = { Result.retry() },
        )
    }
}

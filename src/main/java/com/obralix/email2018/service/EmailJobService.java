/*
 * Registers or removes one named periodic WorkManager job that runs NewMailWatcherWorker. The
 * fixed WORK_NAME ties schedule and cancelWorker to the same job.
 */
package com.obralix.email2018.service;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.obralix.email2018.BaseApplication;
import com.obralix.email2018.service.notifynewemail.NewMailWatcherWorker;

import java.util.concurrent.TimeUnit;

/** The background check for new mail: NewMailWatcherWorker, run by WorkManager every 15 minutes. */
public class EmailJobService {
    public static final String WORK_NAME = "NewMailWatcherWorker";

    /** Starts the check; one already scheduled is kept. */
    public static void schedule() {
        // KEEP makes repeated calls harmless, because a second schedule leaves the running job and
        // its timing untouched. 15 minutes is WorkManager's minimum periodic interval.
        WorkManager.getInstance(BaseApplication.getInstance()).enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(NewMailWatcherWorker.class, 15, TimeUnit.MINUTES).build());
    }

    public static void cancelWorker() {
        // Cancels by unique name, so the call does nothing harmful when no job is scheduled.
        WorkManager.getInstance(BaseApplication.getInstance()).cancelUniqueWork(WORK_NAME);
    }
}

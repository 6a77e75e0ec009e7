package com.obralix.email2018.service;

/**
 * Schedules the background check for new mail. Its worker, NewMailWatcherWorker, is outside the
 * build until its rules, notifier and scheduler classes are written; its enqueue comes with it.
 */
public class EmailJobService {
    public static void schedule() {
    }
}

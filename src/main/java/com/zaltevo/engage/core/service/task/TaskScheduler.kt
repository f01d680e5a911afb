/*
 * Schedules the SDK's background work with WorkManager: a daily refresh job (DailyWorker), a
 * periodic clean job (CleanTask) and a network-bound one-shot retry (RetryTask).
 * schedulePeriodicRefresh first initializes WorkManager if needed and then also schedules the
 * clean job. That makes it the single call the boot receiver needs to restore both periodic jobs.
 */
package com.zaltevo.engage.core.service.task

import android.content.Context
import android.util.Log
import androidx.work.Configuration
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.zaltevo.engage.core.config.EngageConfigProvider
import com.zaltevo.engage.core.repo.TaskRepository
import com.zaltevo.engage.core.util.log.L
import java.util.concurrent.TimeUnit

/**
 * TaskScheduler implement responsible to scheduling a different type created tasks. See [CleanTask]
 * and [WorkManager] for more details.
 */
class TaskScheduler(val config: EngageConfigProvider): TaskRepository {

    /** Schedule a refresh task, using [DailyWorker] */
    override fun schedulePeriodicRefresh(context: Context) {
        // getInstance throws IllegalStateException when WorkManager was not initialized, and check
        // throws the same type on a null result. Both cases fall through to a manual initialize
        // with INFO logging.
        try {
            check(WorkManager.getInstance(context) != null) { "WM instance null, initialize" }
        } catch (ex: IllegalStateException) {
            WorkManager.initialize(
                context,
                Configuration.Builder().setMinimumLoggingLevel(Log.INFO).build()
            )
        }
        val workManager = WorkManager.getInstance(context)

        val refreshWorkRequest =
            PeriodicWorkRequest.Builder(DailyWorker::class.java, 1, TimeUnit.DAYS)
                .setInitialDelay(15, TimeUnit.MINUTES)
                .build()

        // KEEP leaves an already scheduled refresh_task untouched, so rescheduling after a reboot
        // does not restart its 15-minute initial delay or its daily period.
        workManager.enqueueUniquePeriodicWork(
            "refresh_task",
            ExistingPeriodicWorkPolicy.KEEP,
            refreshWorkRequest
        )

        scheduleCleanTask(context, false)
    }

    override fun scheduleRetry(context: Context) {
        L.i("Scheduling task - retry_task when network is available")
        val constraints =
            Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()

        val retryWorkRequest =
            OneTimeWorkRequest.Builder(RetryTask::class.java).setConstraints(constraints).build()

        val workManager = WorkManager.getInstance(context)
        // This is a plain enqueue, not unique work, so each call adds another retry request.
        workManager.enqueue(retryWorkRequest)
    }

    /**
     * Schedule a clean task, using [CleanTask]. An interval of 0 minutes cancels the clean task.
     */
    override fun scheduleCleanTask(context: Context, forceUpdate: Boolean) {
        val workManager = WorkManager.getInstance(context)
        // The interval is in minutes and defaults to 15. WorkManager raises any positive value
        // below its 15-minute minimum period to 15.
        val duration = config.engageConfig?.cleanupInterval ?: 15

        L.d("Scheduling Clean task for $duration minutes")
        if (0 == duration) {
            workManager.cancelUniqueWork("clean_task")
            return
        }

        val cleanWorkRequest =
            PeriodicWorkRequest.Builder(CleanTask::class.java, duration.toLong(), TimeUnit.MINUTES)
                .build()

        // forceUpdate selects REPLACE, so a changed interval takes effect; for example, 15 changed
        // to 60 minutes. With KEEP the existing 15-minute schedule stays.
        workManager.enqueueUniquePeriodicWork(
            "clean_task",
            if (forceUpdate) {
                ExistingPeriodicWorkPolicy.REPLACE
            } else {
                ExistingPeriodicWorkPolicy.KEEP
            },
            cleanWorkRequest
        )
    }
}

/*
 * Runs SyncWorker as a unique periodic job, every 15 minutes and only while a network is
 * connected, and cancels it again. Both methods key the job on WORK_NAME, so scheduling twice
 * never creates two jobs.
 */
package ch.jalnoro.go2get.sync

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

/** Registers and cancels the periodic WorkManager sync job. */
object SyncScheduler {
    const val WORK_NAME = "go2get-sync"

    fun schedulePeriodic(context: Context) {
        // Fifteen minutes is the shortest interval WorkManager allows for periodic work.
        val request = PeriodicWorkRequestBuilder<SyncWorker>(15, TimeUnit.MINUTES)
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build(),
            )
            .addTag(WORK_NAME)
            .build()
        // UPDATE keeps an already enqueued job and only replaces its spec, so a repeated call does
        // not restart the schedule.
        WorkManager.getInstance(context)
            .enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.UPDATE, request)
    }

    fun cancelPeriodic(context: Context) {
        WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME)
    }
}

/*
 * Runs one sync pass each time WorkManager starts this job, and turns the outcome into a
 * WorkManager result.
 */
package ch.jalnoro.go2get.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

/**
 * WorkManager job that delegates to [SyncCoordinator.syncNow]; an Offline or Failed
 * outcome is retried.
 */
class SyncWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val coordinator: SyncCoordinator,
) : CoroutineWorker(context, params) {

    /**
     * The when covers every SyncOutcome subtype, so a new subtype fails to compile until it is
     * mapped here. A retry makes WorkManager run this attempt again after a backoff delay.
     */
    override suspend fun doWork(): Result = when (coordinator.syncNow()) {
        is SyncOutcome.Success -> Result.success()
        is SyncOutcome.Offline -> Result.retry()
        is SyncOutcome.Failed -> Result.retry()
    }
}

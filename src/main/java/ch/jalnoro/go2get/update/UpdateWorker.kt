package ch.jalnoro.go2get.update

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import ch.jalnoro.go2get.MainActivity
import ch.jalnoro.go2get.R
import ch.jalnoro.go2get.data.prefs.SettingsStore
import ch.jalnoro.go2get.notify.Notifications
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.util.concurrent.TimeUnit

/**
 * WorkManager job that checks for a newer app version and notifies about it once per
 * versionCode.
 */
class UpdateWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted params: WorkerParameters,
    private val checker: UpdateChecker,
    private val settings: SettingsStore,
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        val info = checker.check() ?: return Result.success()
        // Already notified for this version (or a newer one).
        if (settings.current().lastNotifiedUpdateVersionCode >= info.versionCode) return Result.success()
        Notifications.ensureChannels(applicationContext)
        val open = Intent(applicationContext, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val notification = NotificationCompat.Builder(applicationContext, Notifications.CHANNEL_UPDATE)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle("Version ${info.versionName} is available")
            .setContentText("Tap to open go2get and update.")
            .setAutoCancel(true)
            .setContentIntent(
                PendingIntent.getActivity(
                    applicationContext,
                    Notifications.ID_UPDATE,
                    open,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
                ),
            )
            .build()
        NotificationManagerCompat.from(applicationContext).notify(Notifications.ID_UPDATE, notification)
        settings.setLastNotifiedUpdateVersionCode(info.versionCode)
        return Result.success()
    }

    companion object {
        private const val WORK_NAME = "go2get-update-check"

        /** Enqueues the daily update check once; repeat calls keep the existing job. */
        fun schedule(context: Context) {
            val request = PeriodicWorkRequestBuilder<UpdateWorker>(1, TimeUnit.DAYS)
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build(),
                )
                .build()
            WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, request)
        }
    }
}

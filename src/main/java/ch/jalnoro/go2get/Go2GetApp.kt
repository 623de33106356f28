/*
 * Hilt-enabled Application that gives WorkManager a worker factory from Hilt, so workers can
 * receive injected dependencies.
 */
package ch.jalnoro.go2get

import android.app.Application
import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject

/** Minimal Application: Hilt graph + WorkManager wired to Hilt workers. */
@HiltAndroidApp(Application::class)
class Go2GetApp : Hilt_Go2GetApp(), Configuration.Provider {

    @Inject lateinit var workerFactory: HiltWorkerFactory

    /**
     * Reading this before injection throws, since workerFactory is lateinit.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setWorkerFactory(workerFactory)
            .build()
}

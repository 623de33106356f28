/*
 * The fixture reports to tests through its fields: the backend, the running service, a
 * notification shadow, and a location shadow that fixAt feeds. Before the service is created in
 * init, fine location is granted, the GPS provider is enabled and the optional reminders-off
 * setting is saved, so the service sees them from its first start. fixAt spaces each fix two more
 * minutes of elapsed realtime after the last one, counted by fixes. Top-level helpers at the end
 * reach the Hilt singletons and read notification text.
 */
package ch.jalnoro.go2get.service

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.location.Location
import android.location.LocationManager
import androidx.test.core.app.ApplicationProvider
import ch.jalnoro.go2get.AppHarness
import ch.jalnoro.go2get.Go2GetApp
import ch.jalnoro.go2get.notify.Notifications
import ch.jalnoro.go2get.stubs.BackendStandIn
import ch.jalnoro.go2get.waitFor
import ch.jalnoro.go2get.widget.WidgetEntryPoint
import dagger.hilt.android.EntryPointAccessors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Anna signed in with location granted and Go2GetService started as the system starts it, once its
 * first sync (on the socket's connect) has settled. [stop] ends the service and the stand-in.
 */
class ServiceRun(reminders: Boolean = true) {
    val app = ApplicationProvider.getApplicationContext<Go2GetApp>()
    val backend: BackendStandIn = AppHarness.startBackend()!!
    /**
     * The controller is only built here; init creates and starts the service, and the service
     * getter returns the controller's instance.
     */
    private val controller = Robolectric.buildService(Go2GetService::class.java)
    val service: Go2GetService get() = controller.get()
    val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
    private val locations = shadowOf(app.getSystemService(LocationManager::class.java))
    /**
     * Counts the fixes sent so far; each fix's elapsed realtime is derived from it.
     */
    private var fixes = 0L

    init {
        AppHarness.signIn("anna")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The setting is saved before the service starts, so the service runs with reminders off
        // from the start.
        if (!reminders) runBlocking { settings().setRemindersEnabled(false) }
        controller.create().startCommand(0, 1)
        // Both conditions are needed: lists can appear while the first sync is still running, and
        // waiting for isSyncing to clear lets the tests start from a settled state.
        waitFor { runBlocking { service.listsRepository.observeListsOnce() }.isNotEmpty() && !service.syncCoordinator.isSyncing.value }
    }

    fun settings() = graph().settingsStore()

    /** Adds an item to Anna's list through the app's repository. */
    fun add(name: String, placeRef: String?, listId: String = "l-anna") =
        runBlocking { service.listsRepository.addItem(listId, name, placeRef) }

    /** A GPS fix at [latLon], two minutes after the last one. */
    fun fixAt(latLon: Pair<Double, Double>) {
        // The counter goes up first, so the first fix lands at 2 minutes, the second at 4 and the
        // third at 6.
        fixes++
        locations.simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply {
                latitude = latLon.first
                longitude = latLon.second
                elapsedRealtimeNanos = TimeUnit.MINUTES.toNanos(2 * fixes)
            },
        )
    }

    /** Waits until the fix left [osmId] marked [inside]. */
    fun waitInside(osmId: String, inside: Boolean) =
        waitFor { runBlocking { service.storeVisitDao.getAll() }.any { it.osmId == osmId && it.inside == inside } }

    /**
     * Looks the reminder up by the notification id derived from the store id; null means none is
     * posted.
     */
    fun reminder(osmId: String): Notification? = notifications.getNotification(Notifications.reminderId(osmId))

    fun stop() {
        // The service is destroyed before the backend stops.
        controller.destroy()
        backend.stop()
    }

    /**
     * Store ids and latitude/longitude pairs for fixes; each AT_ position is meant to place the
     * fix inside the matching store.
     */
    companion object {
        const val COOP = "node/240001"
        const val MIGROS = "node/240002"
        const val PHARMACY = "node/240004"
        val AT_COOP = 47.3763 to 8.5430
        val AT_MIGROS = 47.3775 to 8.5395
        val AT_PHARMACY = 47.3668 to 8.5453
    }
}

/** The app graph's singletons. */
fun graph(): WidgetEntryPoint =
    EntryPointAccessors.fromApplication(ApplicationProvider.getApplicationContext(), WidgetEntryPoint::class.java)

/**
 * A missing title gives the string "null" instead of throwing, because toString on a null
 * CharSequence returns "null"; bigText below behaves the same way.
 */
fun Notification.title() = extras.getCharSequence(Notification.EXTRA_TITLE).toString()

fun Notification.bigText() = extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString()


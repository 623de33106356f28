package ch.jalnoro.go2get.service

import android.Manifest
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope
import ch.jalnoro.go2get.MainActivity
import ch.jalnoro.go2get.R
import ch.jalnoro.go2get.data.db.dao.StoreVisitDao
import ch.jalnoro.go2get.data.db.entity.StoreVisitEntity
import ch.jalnoro.go2get.data.net.WebSocketClient
import ch.jalnoro.go2get.data.net.WsEvent
import ch.jalnoro.go2get.data.prefs.AppSettings
import ch.jalnoro.go2get.data.prefs.SettingsStore
import ch.jalnoro.go2get.data.repo.ListsRepository
import ch.jalnoro.go2get.data.repo.StoresRepository
import ch.jalnoro.go2get.location.Geo
import ch.jalnoro.go2get.location.PlaceMatcher
import ch.jalnoro.go2get.location.ProximityConfig
import ch.jalnoro.go2get.location.ProximityState
import ch.jalnoro.go2get.location.ProximityTracker
import ch.jalnoro.go2get.notify.Notifications
import ch.jalnoro.go2get.notify.StoreReminderNotifier
import ch.jalnoro.go2get.sync.SyncCoordinator
import ch.jalnoro.go2get.sync.SyncOutcome
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The app's foreground engine.
 *
 * - **Real-time**: a WebSocket to the backend triggers a sync on every connect
 *   and every change event.
 * - **Proximity**: `LocationManager` fixes are fed into [ProximityTracker], which
 *   decides which stores were entered or left; entering shows a reminder, leaving
 *   cancels it.
 * - **Reminders toggle**: when reminders are off, no location updates are
 *   requested and active reminders are withdrawn.
 * - **Store cache refresh**: when the user has moved more than
 *   [STORE_REFRESH_DISTANCE_M] from the cached anchor, the nearby stores are
 *   fetched again.
 */
@AndroidEntryPoint(LifecycleService::class)
class Go2GetService : Hilt_Go2GetService(), LocationListener {

    @Inject lateinit var storesRepository: StoresRepository
    @Inject lateinit var storeVisitDao: StoreVisitDao
    @Inject lateinit var listsRepository: ListsRepository
    @Inject lateinit var reminderNotifier: StoreReminderNotifier
    @Inject lateinit var settingsStore: SettingsStore
    @Inject lateinit var syncCoordinator: SyncCoordinator
    @Inject lateinit var webSocketClient: WebSocketClient

    private val locationManager: LocationManager by lazy {
        // Fails fast if the device has no LocationManager.
        checkNotNull(ContextCompat.getSystemService(this, LocationManager::class.java))
    }

    private val proximityTracker = ProximityTracker(ProximityConfig())
    private val locationMutex = Mutex()

    /** Cache-coverage anchor: position the active store cache was fetched for. */
    private var lastStoreFetchLat: Double = Double.NaN
    private var lastStoreFetchLon: Double = Double.NaN

    /** Reminders toggle from settings. */
    private var remindersEnabled: Boolean = true

    /** Latest settings, to render the service notification. */
    private var currentSettings: AppSettings = AppSettings()

    /** Providers we currently request fixes from; empty while stopped. */
    private var activeLocationProviders: List<String> = emptyList()

    override fun onCreate() {
        super.onCreate()
        // Channels must exist before the first notification is posted, which startForeground does
        // next.
        Notifications.ensureChannels(this)
        startForegroundWithNotification()
        observeSettings()
        connectWebSocket()
        observeSyncOutcomes()
    }

    /**
     * START_STICKY so the OS restarts the service with a null intent, then
     * onCreate runs first. A null intent (= OS restart) must not stop us.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // LifecycleService needs the super call to dispatch its lifecycle events; the same holds
        // for onBind.
        super.onStartCommand(intent, flags, startId)
        // Stopping returns START_NOT_STICKY, so the OS does not restart a service the user
        // stopped.
        if (intent?.action == ACTION_STOP) {
            stopSelf()
            return START_NOT_STICKY
        }
        // Each start may come from startForegroundService, which needs startForeground to be
        // called again.
        startForegroundWithNotification()
        // remindersEnabled is true until the settings flow first emits, so an early start requests
        // updates, and the flow may stop them again.
        if (remindersEnabled) requestLocationUpdates()
        return START_STICKY
    }

    override fun onBind(intent: Intent): IBinder? {
        super.onBind(intent)
        return null
    }

    private fun startForegroundWithNotification() {
        val notification = buildNotification(serviceStatusText(currentSettings))
        // The service type is chosen from the SDK level and whether any location permission is
        // held.
        val type = foregroundServiceTypeFor(Build.VERSION.SDK_INT, hasLocationPermission())
        // ID_SERVICE is the same id updateNotification posts with, so updates replace the
        // foreground notification.
        ServiceCompat.startForeground(this, Notifications.ID_SERVICE, notification, type)
    }

    /** Service notification with a fully functional Stop action (low importance). */
    private fun buildNotification(text: String): Notification {
        // Request code 0 is also used by the activity intent below; the two target different
        // components. FLAG_IMMUTABLE is required when targeting Android 12 and above.
        val stopIntent = PendingIntent.getService(
            this,
            0,
            Intent(this, Go2GetService::class.java).setAction(ACTION_STOP),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        val contentIntent = PendingIntent.getActivity(
            this,
            0,
            Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        return NotificationCompat.Builder(this, Notifications.CHANNEL_SERVICE)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle("go2get is running")
            .setContentText(text)
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setOngoing(true)
            .setContentIntent(contentIntent)
            .addAction(R.drawable.ic_notification, "Stop", stopIntent)
            .build()
    }

    /** Renders the persistent notification from the current settings. */
    private fun updateNotification(settings: AppSettings) {
        currentSettings = settings
        val notification = buildNotification(serviceStatusText(settings))
        // A failing notify is swallowed so that it cannot end the settings collector.
        runCatching {
            NotificationManagerCompat.from(this)
                .notify(Notifications.ID_SERVICE, notification)
        }
    }

    private fun hasFineLocationPermission(): Boolean =
        ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED

    private fun hasCoarseLocationPermission(): Boolean =
        ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED

    private fun hasLocationPermission(): Boolean =
        hasFineLocationPermission() || hasCoarseLocationPermission()

    internal fun observeSettings() {
        // Update the persistent notification only when its relevant settings change.
        settingsStore.settings
            .distinctUntilChangedBy(::notificationRelevantSettings)
            .onEach { settings -> updateNotification(settings) }
            .launchIn(lifecycleScope)

        // Stores whose brand/category got disabled drop their push reminders.
        settingsStore.settings
            .map { it.enabledPlaceKeys }
            .distinctUntilChanged()
            .onEach { enabledKeys -> withdrawRemindersForDisabledStores(enabledKeys) }
            .launchIn(lifecycleScope)

        // Reminders toggle switches location updates on/off and withdraws active reminders.
        settingsStore.settings
            .map { it.remindersEnabled }
            .distinctUntilChanged()
            .onEach { remindersEnabled ->
                this.remindersEnabled = remindersEnabled
                if (remindersEnabled) {
                    requestLocationUpdates()
                } else {
                    stopLocationUpdates()
                    withdrawActiveReminders()
                }
            }
            .launchIn(lifecycleScope)
    }

    /** Reminders off: cancel every push reminder for currently-inside stores. */
    private suspend fun withdrawActiveReminders() {
        // Unlike disabled stores, inside flags are kept here; only the notifications go away.
        storeVisitDao.getAll().filter { it.inside }.forEach { visit ->
            reminderNotifier.cancelReminder(visit.osmId)
        }
    }

    /**
     * Cancels the push reminder for stores that are inside but whose brand/category the user has
     * disabled, and flips each such store's persisted `inside` flag back to off so that
     * re-enabling the store later requires a fresh outside -> inside transition.
     */
    private suspend fun withdrawRemindersForDisabledStores(enabledKeys: Set<String>) {
        // A store counts as disabled only when neither its brand nor its category key is enabled,
        // the opposite of the filter in processLocation.
        val disabledOsmIds = storesRepository.all()
            .filter { store -> store.brandKey !in enabledKeys && store.categoryKey !in enabledKeys }
            .map { store -> store.osmId }
            .toSet()
        val withdrawable = storeVisitDao.getAll().filter { it.inside && it.osmId in disabledOsmIds }
        if (withdrawable.isEmpty()) return
        withdrawable.forEach { visit -> reminderNotifier.cancelReminder(visit.osmId) }
        // copy keeps lastNotifiedAt and only clears inside.
        storeVisitDao.upsertAll(withdrawable.map { it.copy(inside = false) })
    }

    /**
     * Triggers a sync on every connect ([WsEvent.Connected]) and on every
     * change event ([WsEvent.Changed]).
     */
    private fun connectWebSocket() {
        webSocketClient.connect()
            .onEach { event ->
                if (event is WsEvent.Changed || event is WsEvent.Connected) {
                    // A connect syncs too, so changes made while the socket was down are fetched.
                    syncCoordinator.syncNow()
                }
            }
            .launchIn(lifecycleScope)
    }

    /**
     * Reacts to every successful sync:
     *  * reminders of stores the user is currently inside get refreshed while
     *    reminders are enabled — see [StoreReminderNotifier];
     *  * additions by other household members surface grouped notifications
     *    naming who added what and to which list.
     */
    private fun observeSyncOutcomes() {
        syncCoordinator.outcomes
            .onEach { outcome ->
                if (outcome !is SyncOutcome.Success) return@onEach
                val insideOsmIds = storeVisitDao.getAll()
                    .filter { it.inside }
                    .map { it.osmId }
                val insideStores = storesRepository.all().filter { it.osmId in insideOsmIds }
                // The shared-addition notifications below are shown even with reminders off.
                if (remindersEnabled) {
                    reminderNotifier.refreshActiveReminders(insideStores)
                }
                notifySharedAdditions(outcome)
            }
            .launchIn(lifecycleScope)
    }

    /** Grouped "X added Y to <list>" notifications for items added by another household member. */
    private suspend fun notifySharedAdditions(outcome: SyncOutcome.Success) {
        if (outcome.foreignAdditions.isEmpty()) return
        val lists = listsRepository.observeListsOnce()
        groupForeignAdditions(outcome.foreignAdditions, lists, outcome.displayNames)
            .forEach { group ->
                reminderNotifier.showSharedAdditions(group.items, group.listName, group.actorName)
            }
    }

    private fun requestLocationUpdates() {
        val providers = locationProvidersFor(
            hasFineLocationPermission(),
            hasCoarseLocationPermission()
        )
        if (providers.isEmpty()) return
        // onStartCommand and the settings flow both call this, so an unchanged provider list is
        // not registered a second time.
        if (providers == activeLocationProviders) return // already running on these
        runCatching {
            for (provider in providers) {
                locationManager.requestLocationUpdates(
                    provider,
                    LOCATION_INTERVAL_MS,
                    LOCATION_DISTANCE_M,
                    this,
                )
            }
            // Set only after every request returned, so after a failed request the list keeps its
            // old value and a later call tries again.
            activeLocationProviders = providers
        }
    }

    private fun stopLocationUpdates() {
        // removeUpdates(listener) also detaches listeners registered for other
        // providers, so one call covers fine + coarse.
        runCatching { locationManager.removeUpdates(this) }
        // Cleared so the next requestLocationUpdates registers again, even with the same
        // providers.
        activeLocationProviders = emptyList()
    }

    override fun onLocationChanged(location: Location) {
        // A fix can still arrive after reminders were switched off but before removeUpdates took
        // effect.
        if (!remindersEnabled) return // reminders off: ignore fixes
        lifecycleScope.launch {
            // The mutex runs one fix at a time, so two fixes can't both read the same stored
            // visits and both report the same store as entered.
            locationMutex.withLock { processLocation(location) }
        }
    }

    private suspend fun processLocation(location: Location) {
        // Refresh the store cache once the user has moved too far.
        refreshStoreCacheIfMoved(location)

        // Settings are read fresh on every fix, so a change to the enabled keys applies from the
        // next fix on.
        val enabledKeys = settingsStore.current().enabledPlaceKeys
        val stores = storesRepository.all().filter { store ->
            store.brandKey in enabledKeys || store.categoryKey in enabledKeys
        }
        // With no enabled stores, nothing is persisted and nothing is entered or left, so stored
        // inside flags stay as they are.
        if (stores.isEmpty()) return

        val persistedVisits = storeVisitDao.getAll()
        // The tracker gets its previous states from the database on every fix, so what it decides
        // does not depend on what it kept in memory.
        val previousStates = persistedVisits.associate { entity ->
            entity.osmId to ProximityState(
                osmId = entity.osmId,
                inside = entity.inside,
                lastNotifiedAt = entity.lastNotifiedAt,
            )
        }

        val result = proximityTracker.onLocation(
            lat = location.latitude,
            lon = location.longitude,
            atMillis = System.currentTimeMillis(),
            stores = stores,
            states = previousStates,
        )

        // Persist the tracker state so it survives restarts.
        storeVisitDao.upsertAll(
            result.states.values.map { state ->
                StoreVisitEntity(
                    osmId = state.osmId,
                    inside = state.inside,
                    lastNotifiedAt = state.lastNotifiedAt,
                )
            }
        )

        // Open items are loaded once per fix and shared by all entered stores.
        val openItems = listsRepository.openItemsWithPlaceRef()
        result.entered.forEach { store ->
            reminderNotifier.showReminder(store, PlaceMatcher.itemsFor(store, openItems))
        }
        result.left.forEach { store -> reminderNotifier.cancelReminder(store.osmId) }
    }

    /**
     * If there is no cache anchor yet or the fix is more than [STORE_REFRESH_DISTANCE_M]
     * from it, fetch the nearby stores again. The anchor only moves after a successful
     * fetch, so a failed fetch is retried on the next fix.
     */
    private suspend fun refreshStoreCacheIfMoved(location: Location) {
        // A NaN anchor means no fetch has succeeded yet; the check short-circuits before the
        // distance call.
        val moved = lastStoreFetchLat.isNaN() || Geo.distanceMeters(
            lastStoreFetchLat,
            lastStoreFetchLon,
            location.latitude,
            location.longitude,
        ) > STORE_REFRESH_DISTANCE_M
        if (!moved) return
        val refreshed = storesRepository.refreshNear(location.latitude, location.longitude)
        // A failed refresh leaves the anchor where it was, so the next fix tries again.
        if (refreshed) {
            lastStoreFetchLat = location.latitude
            lastStoreFetchLon = location.longitude
        }
    }

    override fun onDestroy() {
        // Location updates stop and the socket closes before super.onDestroy cancels
        // lifecycleScope.
        stopLocationUpdates()
        webSocketClient.disconnect()
        super.onDestroy()
    }

    companion object {
        /** Check position every minute or every [LOCATION_DISTANCE_M] metres. */
        private const val LOCATION_INTERVAL_MS = 60_000L
        /**
         * A fix is delivered at most once per minute and only after 100 m of movement.
         */
        private const val LOCATION_DISTANCE_M = 100f

        /** Refresh the store cache after the user has moved this far. */
        private const val STORE_REFRESH_DISTANCE_M = 2_000.0

        /** Intent action the service-notification Stop action sends. */
        const val ACTION_STOP: String = "ch.jalnoro.go2get.action.STOP_SERVICE"

        fun start(context: Context) {
            ContextCompat.startForegroundService(context, Intent(context, Go2GetService::class.java))
        }

        fun stop(context: Context) {
            // The stop goes through onStartCommand, where ACTION_STOP makes the service call
            // stopSelf.
            context.startService(
                Intent(context, Go2GetService::class.java).setAction(ACTION_STOP)
            )
        }
    }
}

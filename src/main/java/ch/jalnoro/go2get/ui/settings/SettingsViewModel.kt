/*
 * Exposes the persisted settings to the Settings screen as a StateFlow and writes each user change
 * back through SettingsStore on viewModelScope. Every settings emission is also pushed to the
 * service through ServiceController. Update checks report a one-line message through
 * updateMessage. Logout runs a fixed teardown sequence in the application scope and raises
 * loggedOut before the best-effort server call.
 */
package ch.jalnoro.go2get.ui.settings

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ch.jalnoro.go2get.data.db.Go2GetDatabase
import ch.jalnoro.go2get.data.net.Go2GetApi
import ch.jalnoro.go2get.data.net.TokenStore
import ch.jalnoro.go2get.data.prefs.AppSettings
import ch.jalnoro.go2get.data.prefs.SettingsStore
import ch.jalnoro.go2get.domain.categories.PlaceCategory
import ch.jalnoro.go2get.notify.StoreReminderNotifier
import ch.jalnoro.go2get.service.Go2GetService
import ch.jalnoro.go2get.service.ServiceController
import ch.jalnoro.go2get.sync.SyncCoordinator
import ch.jalnoro.go2get.sync.SyncScheduler
import ch.jalnoro.go2get.update.UpdateChecker
import ch.jalnoro.go2get.widget.WidgetRefresher
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn

/**
 * Backs the Settings screen.
 * Everything persists via [SettingsStore] except the logout path, which stops
 * the foreground service and sync, clears local data and drops the token
 * before telling the API.
 */
@HiltViewModel
class SettingsViewModel @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val settings: SettingsStore,
    private val tokenStore: TokenStore,
    private val updateChecker: UpdateChecker,
    private val api: Go2GetApi,
    private val db: Go2GetDatabase,
    private val syncCoordinator: SyncCoordinator,
    private val notifier: StoreReminderNotifier,
    private val appScope: CoroutineScope,
    private val widgetRefresher: WidgetRefresher,
) : ViewModel() {

    /** Current settings, each also applied to the service (defaults until the first emission). */
    val state: StateFlow<AppSettings> =
        settings.settings
            .onEach { appSettings -> ServiceController.applySettings(context, appSettings) }
            .stateIn(viewModelScope, SharingStarted.Eagerly, AppSettings())

    val versionName: String = "1.1"
    val versionCode: Int = 2

    /**
     * Null until the first update check finishes. After that it holds the latest result message
     * and is never reset here.
     */
    private val _updateMessage = MutableStateFlow<String?>(null)
    val updateMessage: StateFlow<String?> = _updateMessage

    /**
     * Becomes true once local teardown in logout is done, before the server call, and is never set
     * back to false here.
     */
    private val _loggedOut = MutableStateFlow(false)
    val loggedOut: StateFlow<Boolean> = _loggedOut

    fun setRemindersEnabled(enabled: Boolean) {
        viewModelScope.launch { settings.setRemindersEnabled(enabled) }
    }

    /** Adds [key] to the enabled place keys, or removes it if it is already there. */
    fun togglePlaceKey(key: String) {
        viewModelScope.launch {
            // Reads the stored value instead of state, so the toggle does not depend on state
            // having received its first emission. Example: with keys {a, b}, toggling b stores
            // {a}, and toggling c stores {a, b, c}.
            val current = settings.current().enabledPlaceKeys
            settings.setEnabledPlaceKeys(
                if (current.contains(key)) current - key else current + key,
            )
        }
    }

    fun setCaptureStyle(style: String) {
        viewModelScope.launch {
            // Only the exact string "docked" is kept. Any other value, such as "Docked", is stored
            // as "fullscreen".
            val safe = if (style == "docked") {
                "docked"
            } else {
                "fullscreen"
            }
            settings.setCaptureStyle(safe)
        }
    }

    fun setCategoryOverride(placeKey: String, category: PlaceCategory?) {
        viewModelScope.launch { settings.setCategoryOverride(placeKey, category) }
    }

    fun checkForUpdate() {
        viewModelScope.launch {
            // A null result is taken to mean that no newer version is available.
            val info = updateChecker.check()
            _updateMessage.value = if (info == null) {
                "go2get is up to date"
            } else {
                "Version ${info.versionName} is available"
            }
        }
    }

    fun logout() {
        // Read before launching because tokenStore.clear() below removes it, and the server call
        // at the end still needs it.
        val token = tokenStore.token
        // Runs in appScope rather than viewModelScope, so the teardown keeps going even if the
        // ViewModel is cleared partway through.
        appScope.launch {
            // Stop the foreground service before the token is dropped.
            Go2GetService.stop(context)
            SyncScheduler.cancelPeriodic(context)
            syncCoordinator.cancelInFlight()
            withContext(Dispatchers.IO) {
                // Runs on the IO dispatcher because clearing every table is blocking database
                // work.
                db.clearAllTables()
            }
            // Widget failures are swallowed inside this call, so notifications are still withdrawn
            // and the token is still cleared.
            refreshWidgetSafely()
            notifier.withdrawAll()
            tokenStore.clear()
            // Set before the network call, so observers see the logout without waiting for the
            // server.
            _loggedOut.value = true
            // With no stored token there is nothing to send, so the server call is skipped.
            if (!token.isNullOrEmpty()) {
                try {
                    api.logout("Bearer $token")
                } catch (e: CancellationException) {
                    // Rethrown so that cancellation still ends this coroutine instead of being
                    // swallowed by the Exception handler below.
                    throw e
                } catch (e: Exception) {
                    // Server-side logout is best effort; failures are ignored.
                }
            }
        }
    }

    /**
     * Wraps the widget refresh so a failure there cannot abort logout, while cancellation is still
     * passed on.
     */
    private suspend fun refreshWidgetSafely() {
        try {
            widgetRefresher.refresh()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            println("SettingsViewModel: failed to refresh widget after logout: ${e.message}")
        }
    }
}

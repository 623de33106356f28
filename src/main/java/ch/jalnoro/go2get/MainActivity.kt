package ch.jalnoro.go2get

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.lifecycleScope
import ch.jalnoro.go2get.data.net.TokenStore
import ch.jalnoro.go2get.data.prefs.SettingsStore
import ch.jalnoro.go2get.sync.SyncCoordinator
import ch.jalnoro.go2get.ui.Go2GetNavHost
import ch.jalnoro.go2get.ui.SessionStartViewModel
import ch.jalnoro.go2get.ui.theme.Go2GetTheme
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * The app's single screen host. Opens on login without a token, else on the lists. A tapped store
 * reminder passes its store id in [EXTRA_STORE_ID], and the lists screen then opens that store.
 */
@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {

    /**
     * Injection fills these inside super.onCreate, so they are ready on the first line after it.
     */
    @Inject lateinit var tokenStore: TokenStore
    @Inject lateinit var syncCoordinator: SyncCoordinator
    @Inject lateinit var settingsStore: SettingsStore

    /** The same instance Go2GetNavHost uses: both are scoped to this activity. */
    private val sessionStart: SessionStartViewModel by viewModels()

    /** Store id of the tapped reminder, kept until the lists screen has opened its store. */
    private var reminderStoreId by mutableStateOf<String?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getStringExtra gives null for a launch without the extra, such as one from the launcher,
        // so no store is pending.
        reminderStoreId = intent.getStringExtra(EXTRA_STORE_ID)
        // Decided once per creation. The start destination below uses the same value, so the
        // session start and the first screen agree.
        val signedIn = tokenStore.token != null
        // A returning user skips login, so the session is resumed here as sign-in starts it,
        // followed by a first sync.
        if (signedIn) {
            sessionStart.onSessionReady()
            // lifecycleScope cancels this sync if the activity is destroyed before it finishes.
            lifecycleScope.launch { syncCoordinator.syncNow() }
        }
        setContent {
            Go2GetTheme {
                // Because reminderStoreId is Compose state, a later change from onNewIntent
                // recomposes the graph with the new id. The consumed callback resets it to null so
                // the store opens only once.
                Go2GetNavHost(
                    startDestination = if (signedIn) "lists" else "login",
                    reminderStoreId = reminderStoreId,
                    onReminderStoreIdConsumed = { reminderStoreId = null },
                )
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Only a non-null extra replaces the pending id, so an intent without one leaves an
        // unconsumed id in place.
        intent.getStringExtra(EXTRA_STORE_ID)?.let { reminderStoreId = it }
    }

    companion object {
        /** Intent extra with the OSM id of the store whose reminder was tapped. */
        const val EXTRA_STORE_ID = "ch.jalnoro.go2get.extra.STORE_ID"
    }
}

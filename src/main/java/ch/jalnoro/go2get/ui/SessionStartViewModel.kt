/*
 * Used both after sign-in and by MainActivity for a returning user, so both paths start the same
 * work. Everything after the token check runs in a viewModelScope coroutine, inside which
 * settingsStore.current() is read.
 */
package ch.jalnoro.go2get.ui

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ch.jalnoro.go2get.data.net.TokenStore
import ch.jalnoro.go2get.data.prefs.SettingsStore
import ch.jalnoro.go2get.service.ServiceController
import ch.jalnoro.go2get.sync.SyncScheduler
import ch.jalnoro.go2get.update.UpdateWorker
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Starts what a signed-in session runs: the foreground service as the settings ask for it and
 * the periodic sync and update check.
 */
@HiltViewModel
class SessionStartViewModel @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val tokenStore: TokenStore,
    private val settingsStore: SettingsStore,
) : ViewModel() {

    fun onSessionReady() {
        // Without a token there is no session to start.
        if (tokenStore.token.isNullOrEmpty()) return
        // viewModelScope cancels this work if the ViewModel is cleared first.
        viewModelScope.launch {
            // The steps run in order, so if reading the settings throws, neither schedule is set.
            ServiceController.applySettings(context, settingsStore.current())
            SyncScheduler.schedulePeriodic(context)
            UpdateWorker.schedule(context)
        }
    }
}

/*
 * Acts on the boot broadcast. It stops at once without a stored token; otherwise it reads the
 * settings on the IO dispatcher and starts the service through ServiceController.
 */
package ch.jalnoro.go2get.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import ch.jalnoro.go2get.data.net.TokenStore
import ch.jalnoro.go2get.data.prefs.SettingsStore
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Restarts [Go2GetService] after a reboot when signed in and reminders are on. */
@AndroidEntryPoint(BroadcastReceiver::class)
class BootReceiver : Hilt_BootReceiver() {

    @Inject
    lateinit var settingsStore: SettingsStore

    @Inject
    lateinit var tokenStore: TokenStore

    override fun onReceive(context: Context, intent: Intent) {
        // super.onReceive injects both fields, which are unset before this call.
        super.onReceive(context, intent)
        // Any other action delivered here is ignored.
        if (intent.action != Intent.ACTION_BOOT_COMPLETED) return
        if (tokenStore.token.isNullOrEmpty()) return
        // goAsync() keeps the receiver alive while the settings are read.
        val pending = goAsync()
        // A standalone scope that is not tied to the receiver; the pending result from goAsync is
        // what keeps the broadcast open.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val settings = settingsStore.current()
                if (settings.remindersEnabled) ServiceController.applySettings(context, settings)
            } finally {
                // In finally, so a settings read that throws still releases the broadcast.
                pending.finish()
            }
        }
    }
}

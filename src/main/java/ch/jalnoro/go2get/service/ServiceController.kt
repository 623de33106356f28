package ch.jalnoro.go2get.service

import android.content.Context
import android.content.Intent
import ch.jalnoro.go2get.data.prefs.AppSettings

/**
 * Runs [Go2GetService] as the settings ask for it: started while reminders are on, stopped
 * while they are off. Callers only apply settings for a signed-in session.
 */
object ServiceController {
    fun applySettings(context: Context, settings: AppSettings) {
        if (settings.remindersEnabled) {
            Go2GetService.start(context)
        } else {
            // stopService leaves a service that is not running untouched.
            context.stopService(Intent(context, Go2GetService::class.java))
        }
    }
}

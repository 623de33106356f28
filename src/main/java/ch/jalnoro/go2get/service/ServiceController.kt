/*
 * Gives its callers, boot handling and session start, one entry point that starts Go2GetService.
 */
package ch.jalnoro.go2get.service

import android.content.Context
import ch.jalnoro.go2get.data.prefs.AppSettings

/**
 * Keeps [Go2GetService] running for a signed-in session. The service follows [AppSettings] itself:
 * location fixes and store reminders only while reminders are on, sync and shared-list additions
 * always. Callers only apply settings for a signed-in session.
 */
object ServiceController {
    @Suppress("UNUSED_PARAMETER")
    fun applySettings(context: Context, settings: AppSettings) {
        Go2GetService.start(context)
    }
}

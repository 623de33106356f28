/*
 * Covers the app update flow against the test backend, which offers version 1.2. The first test
 * installs from the home banner. It checks that the APK is downloaded into the cache and handed to
 * the installer through a FileProvider URI. It then dismisses the banner and expects the dismissal
 * saved for that version, so a new launch shows no banner while a manual check in Settings still
 * reports it. The second test runs UpdateWorker twice and expects a notification only the first
 * time.
 */
package ch.jalnoro.go2get.update

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import ch.jalnoro.go2get.AppHarness
import ch.jalnoro.go2get.Go2GetApp
import ch.jalnoro.go2get.MainActivity
import ch.jalnoro.go2get.notify.Notifications
import ch.jalnoro.go2get.widget.WidgetEntryPoint
import dagger.hilt.android.EntryPointAccessors
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdateJobTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Go2GetApp>()

    @Test
    fun theBannerInstallsThroughTheFileProviderAndStaysDismissedForThatVersion() {
        AppHarness.startBackend()
        AppHarness.signIn("anna")
        ActivityScenario.launch<MainActivity>(AppHarness.launcherIntent()).use {
            waitForText("Version 1.2 is available")
            compose.onNodeWithText("Install").performClick()
            var view: Intent? = null
            until {
                // nextStartedActivity consumes intents one by one and returns null when none is
                // left, which ends the sequence; other started activities are skipped until the
                // ACTION_VIEW one appears.
                view = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_VIEW }
                view != null
            }
            // The file is named after the release's version code, 3, which is also the value the
            // dismissal stores.
            assertEquals("content://ch.jalnoro.go2get.fileprovider/updates/go2get-3.apk", view!!.data.toString())
            assertEquals("application/vnd.android.package-archive", view!!.type)
            // Without the read grant, the installer could not open the content URI.
            assertTrue(view!!.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
            val apk = File(app.cacheDir, "updates/go2get-3.apk")
            // The cached APK must match the served file byte for byte.
            assertArrayEquals(File("stubs/data/go2get-1.2.apk").readBytes(), apk.readBytes())

            compose.onNodeWithText("Dismiss").performClick()
            until { compose.onAllNodesWithTag("update_banner").fetchSemanticsNodes().isEmpty() }
        }
        val settings = EntryPointAccessors.fromApplication(app, WidgetEntryPoint::class.java).settingsStore()
        // The settings store is reached through the widget's Hilt entry point because the test
        // class is not injected; current() suspends, hence runBlocking.
        assertEquals(3, runBlocking { settings.current().updateBannerDismissedFor })
        ActivityScenario.launch<MainActivity>(AppHarness.launcherIntent()).use { scenario ->
            waitForText("Household")
            compose.onNodeWithContentDescription("Settings").performClick()
            // Scrolls first because the entry may lie below the visible part of the settings
            // screen.
            compose.onNodeWithText("Check for updates").performScrollTo().performClick()
            waitForText("Version 1.2 is available")
            // Going back returns to the lists, where the banner must stay hidden because version 3
            // was dismissed.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            waitForText("Household")
            assertTrue(compose.onAllNodesWithTag("update_banner").fetchSemanticsNodes().isEmpty())
        }
    }

    @Test
    fun theWorkerNotifiesOncePerVersion() {
        AppHarness.startBackend()
        AppHarness.signIn("anna")
        val manager = app.getSystemService(NotificationManager::class.java)!!
        runWorker()
        val notification = shadowOf(manager).getNotification(Notifications.ID_UPDATE)
        assertEquals(Notifications.CHANNEL_UPDATE, notification.channelId)
        assertEquals("Version 1.2 is available", notification.extras.getString(Notification.EXTRA_TITLE))
        // Clearing the first notification means the second run is judged only by what it posts
        // itself.
        manager.cancelAll()
        runWorker()
        // The second run finds the same version and must post nothing.
        assertEquals(0, shadowOf(manager).allNotifications.size)
    }

    private fun runWorker() = AppHarness.runWorker(app, UpdateWorker::class.java)

    /** Waits while the main looper runs, where the view models' coroutines resume. */
    private fun until(condition: () -> Boolean) =
        compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    private fun waitForText(text: String) = until { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
}

/*
 * Checks the session lifecycle through MainActivity. A start with a stored session opens the
 * lists, starts Go2GetService and enqueues sync and update-check work. Logging out from settings
 * stops the service, cancels the sync, empties local lists and notifications, clears the token and
 * leaves sign-in as the only screen. Service starts and work states are read through the helpers
 * in SessionUi.
 */
package ch.jalnoro.go2get.session

import android.app.Notification
import android.app.NotificationManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.work.WorkInfo
import ch.jalnoro.go2get.AppHarness
import ch.jalnoro.go2get.MainActivity
import ch.jalnoro.go2get.OwnWorkManager
import ch.jalnoro.go2get.R
import ch.jalnoro.go2get.data.net.EncryptedTokenStore
import ch.jalnoro.go2get.service.Go2GetService
import ch.jalnoro.go2get.sync.SyncScheduler
import ch.jalnoro.go2get.widget.WidgetEntryPoint
import dagger.hilt.android.EntryPointAccessors
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SessionTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val work = OwnWorkManager()

    @Test
    fun aSignedInStartOpensTheListsAndStartsTheSession() {
        AppHarness.startBackend()
        AppHarness.signIn("anna")
        ActivityScenario.launch<MainActivity>(AppHarness.launcherIntent()).use {
            compose.waitForText("Household")
            // peek does not consume the intent, so startedServices below still finds it.
            compose.waitFor { shadowOf(testApp).peekNextStartedService() != null }
            assertEquals(Go2GetService::class.java.name, startedServices().first().component?.className)
            // The sync work and the update check are each enqueued once and not yet finished.
            assertEquals(false, workStates(SyncScheduler.WORK_NAME).single().isFinished)
            assertEquals(false, workStates("go2get-update-check").single().isFinished)
        }
    }

    @Test
    fun loggingOutEndsTheSessionAndLeavesOnlySignIn() {
        AppHarness.startBackend()
        AppHarness.signIn("anna")
        // The token is read before logout so the server can be asked afterwards whether it still
        // accepts it.
        val token = EncryptedTokenStore(testApp).token
        val manager = testApp.getSystemService(NotificationManager::class.java)!!
        ActivityScenario.launch<MainActivity>(AppHarness.launcherIntent()).use { scenario ->
            compose.waitForText("Household")
            // A notification is posted on the reminder channel so the logout's clearing of
            // notifications has something to remove.
            manager.notify(7, Notification.Builder(testApp, "go2get_reminder").setSmallIcon(R.drawable.ic_notification).build())
            compose.onNodeWithContentDescription("Settings").performClick()
            compose.onNodeWithTag("settings_logout").performScrollTo().performClick()
            compose.waitForText("Sign in")
            // The stand-in forgets the token once the app has logged out there.
            compose.waitFor { apiStatus(token) == 401 }

            // The service is told to stop through an intent carrying ACTION_STOP.
            assertTrue(startedServices().any { it.action == Go2GetService.ACTION_STOP })
            // The unique sync work ends up as exactly one cancelled entry.
            assertEquals(listOf(WorkInfo.State.CANCELLED), workStates(SyncScheduler.WORK_NAME))
            val lists = EntryPointAccessors.fromApplication(testApp, WidgetEntryPoint::class.java).listsRepository()
            assertEquals(emptyList<Any>(), runBlocking { lists.observeListsOnce() })
            assertEquals(0, shadowOf(manager).allNotifications.size)
            assertNull(EncryptedTokenStore(testApp).token)
            scenario.onActivity {
                // Back from sign-in finishes the activity, because after logout nothing is left
                // beneath it.
                it.onBackPressedDispatcher.onBackPressed()
                assertTrue(it.isFinishing)
            }
        }
    }

    /**
     * Calls the sync endpoint with the given token and returns the HTTP status. The base URL comes
     * from a system property, and its trailing slash is trimmed so the path joins with a single
     * slash.
     */
    private fun apiStatus(token: String?): Int {
        val url = URL(System.getProperty("go2get.baseUrl").trimEnd('/') + "/api/sync?since=0")
        return (url.openConnection() as HttpURLConnection).run {
            setRequestProperty("Authorization", "Bearer $token")
            responseCode
        }
    }
}

/*
 * Drives the onboarding walkthrough in a Robolectric-run MainActivity after signing in against the
 * test backend, stepping through its five screens in order. Each permission step is tapped, and
 * the permissions the activity requested are read back from its Robolectric shadow. They are then
 * answered by calling onRequestPermissionsResult directly, since no system dialog appears here.
 * Settings screens that a step opens are checked through the action of the next started activity.
 * Finishing must start Go2GetService and leave the sync work enqueued but unfinished.
 */
package ch.jalnoro.go2get.session

import android.Manifest.permission
import android.provider.Settings
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import ch.jalnoro.go2get.AppHarness
import ch.jalnoro.go2get.MainActivity
import ch.jalnoro.go2get.OwnWorkManager
import ch.jalnoro.go2get.service.Go2GetService
import ch.jalnoro.go2get.sync.SyncScheduler
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WalkthroughTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val work = OwnWorkManager()

    @Test
    fun eachStepAsksInTurnAndFinishingStartsTheSession() {
        AppHarness.startBackend()
        ActivityScenario.launch<MainActivity>(AppHarness.launcherIntent()).use { scenario ->
            compose.submitSignIn("anna", "anna-pass")
            // The walkthrough appears only after sign-in, so the test waits for its first step
            // counter before taking the activity and its shadow.
            compose.waitForText("Step 1 of 5")
            // The activity instance is needed to feed permission results back; onActivity runs the
            // block at once on the main thread, so the lateinit is set before allow() uses it.
            lateinit var activity: MainActivity
            scenario.onActivity { activity = it }
            val shadow = shadowOf(activity)
            // Taps the step's button, checks what it asked for and answers "allow".
            fun allow(title: String, vararg asked: String) {
                compose.onNodeWithText(title).assertExists()
                compose.onNodeWithTag("onboarding_allow").performClick()
                val request = shadow.lastRequestedPermission
                assertEquals(asked.toList(), request.requestedPermissions.toList())
                // IntArray(asked.size) is all zeros, and zero is
                // PackageManager.PERMISSION_GRANTED, so every asked permission is answered as
                // granted; the three location permissions, for example, get [0, 0, 0].
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(asked.size))
                compose.waitForIdle()
            }
            fun next() = compose.onNodeWithTag("onboarding_next").performClick()

            allow("Notifications", permission.POST_NOTIFICATIONS)
            allow(
                "Reminders at the shop", permission.ACCESS_FINE_LOCATION,
                permission.ACCESS_COARSE_LOCATION, permission.ACCESS_BACKGROUND_LOCATION,
            )
            // Once answered, the location step must also open the app's details page in system
            // settings; nextStartedActivity consumes that intent, so it is checked only once.
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadow.nextStartedActivity.action)
            next()
            // Already granted: the step goes on without asking.
            shadowOf(testApp).grantPermissions(permission.RECORD_AUDIO)
            compose.onNodeWithText("Microphone").assertExists()
            compose.onNodeWithTag("onboarding_allow").performClick()
            compose.onNodeWithText("Quick Tap").assertExists()
            // Quick Tap asks for nothing, so it must offer only the next button.
            compose.onNodeWithTag("onboarding_allow").assertDoesNotExist()
            next()
            allow("App updates", permission.REQUEST_INSTALL_PACKAGES)
            // Besides the request, this step must open the system screen that allows installs from
            // this source.
            assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadow.nextStartedActivity.action)

            // The result is discarded; the call comes before Finish so that the later
            // startedServices() check holds only the service that Finish starts.
            startedServices()
            compose.onNodeWithText("Finish").performClick()
            compose.waitForText("Go2Get")
            // The service can start after the home screen shows, so the test polls for it instead
            // of checking at once.
            compose.waitFor { shadowOf(testApp).peekNextStartedService() != null }
            assertEquals(Go2GetService::class.java.name, startedServices().single().component?.className)
            // The sync work must be enqueued and not yet finished, that is, left scheduled.
            assertEquals(false, workStates(SyncScheduler.WORK_NAME).single().isFinished)
        }
    }
}

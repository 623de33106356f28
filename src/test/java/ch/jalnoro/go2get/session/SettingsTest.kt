/*
 * Checks that changes made on the settings screen reach the stored AppSettings and take effect.
 * Covered are the reminders switch, place keys, the phone-settings link, category overrides
 * regrouping the list, and the capture style changing the quick-add layout. openSettings signs in,
 * opens the lists and moves to settings; the caller owns the returned scenario and closes it with
 * use. Store values are polled through stored() because saves happen asynchronously.
 */
package ch.jalnoro.go2get.session

import android.provider.Settings
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import ch.jalnoro.go2get.AppHarness
import ch.jalnoro.go2get.MainActivity
import ch.jalnoro.go2get.data.prefs.AppSettings
import ch.jalnoro.go2get.domain.categories.PlaceCategory
import ch.jalnoro.go2get.service.Go2GetService
import ch.jalnoro.go2get.ui.quickadd.QuickAddActivity
import ch.jalnoro.go2get.widget.WidgetEntryPoint
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Reads the settings store synchronously, so waits can poll it.
     */
    private fun stored(): AppSettings = runBlocking {
        EntryPointAccessors.fromApplication(testApp, WidgetEntryPoint::class.java).settingsStore().current()
    }

    private fun openSettings(): ActivityScenario<MainActivity> {
        AppHarness.startBackend()
        AppHarness.signIn("anna")
        val scenario = ActivityScenario.launch<MainActivity>(AppHarness.launcherIntent())
        compose.waitForText("Household")
        compose.onNodeWithContentDescription("Settings").performClick()
        return scenario
    }

    @Test
    fun remindersPlaceKeysAndQuickTapAreApplied() {
        openSettings().use { scenario ->
            compose.waitFor { startedServices().isNotEmpty() }
            compose.onNodeWithTag("settings_reminders").performClick()
            compose.waitFor { !stored().remindersEnabled }
            // The service is told the new settings.
            compose.waitFor {
                // Any Go2GetService intent recorded after the drain shows the change was passed on
                // to the service.
                startedServices().any { s -> s.component?.className == Go2GetService::class.java.name }
            }

            // The first place key after the reminders switch is Coop.
            compose.onAllNodes(isToggleable())[1].performClick()
            compose.waitFor { "coop" !in stored().enabledPlaceKeys }
            // Exactly one key was removed, leaving nine enabled.
            assertEquals(9, stored().enabledPlaceKeys.size)

            compose.onNodeWithText("Open phone settings").performScrollTo().performClick()
            scenario.onActivity {
                // The link starts the system settings screen.
                assertEquals(Settings.ACTION_SETTINGS, shadowOf(it).nextStartedActivity.action)
            }
        }
    }

    @Test
    @Config(qualifiers = "h1000dp")
    fun categoryOverrideRegroupsTheListAndCaptureStyleSetsTheLayout() {
        openSettings().use {
            compose.onNodeWithText("🥖 Bakery").performScrollTo().performClick()
            compose.onNodeWithText("👕 Fashion").performClick()
            // Choosing a category for a place stores one entry in the overrides map, from that
            // place to the chosen category.
            compose.waitFor { stored().categoryOverrides == mapOf("bakery" to PlaceCategory.FASHION) }
            compose.onNodeWithText("Docked").performScrollTo().performClick()
            compose.waitFor { stored().captureStyle == "docked" }

            it.onActivity { activity -> activity.onBackPressedDispatcher.onBackPressed() }
            compose.onNodeWithText("Household").performClick()
            // Back on the lists, the Household list shows a fashion group with one item, so the
            // override regrouped it.
            compose.waitForText("👕 FASHION · 1")
        }
        ActivityScenario.launch<QuickAddActivity>(QuickAddActivity.intent(testApp, autoVoice = false)).use {
            // A QuickAddActivity launched afterwards reads the docked style and shows the sheet
            // container.
            compose.onNodeWithTag("capture_sheet_container").assertExists()
        }
    }
}

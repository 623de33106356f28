/*
 * Launches MainActivity under Robolectric against a freshly started backend, then checks which
 * screen it opens on. With no stored session the app shows the sign-in screen. After
 * AppHarness.signIn has stored a session, it shows the list tabs instead.
 */
package ch.jalnoro.go2get

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun signedOutTheStartShowsSignIn() {
        AppHarness.startBackend()
        ActivityScenario.launch<MainActivity>(AppHarness.launcherIntent()).use {
            compose.onNodeWithText("Sign in").assertExists()
        }
    }

    @Test
    fun withAStoredSessionTheStartShowsBothListTabs() {
        AppHarness.startBackend()
        AppHarness.signIn("anna")
        ActivityScenario.launch<MainActivity>(AppHarness.launcherIntent()).use {
            // The tabs may fill in only after the app's first sync, so the test polls for up to
            // ten seconds for the shared tab before it checks the user's own tab.
            compose.waitUntil(10_000) { compose.onAllNodesWithText("Household").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("Anna").assertExists()
        }
    }
}

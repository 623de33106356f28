/*
 * Drives the sign-in form on MainActivity against the backend. A good sign-in stores token, user
 * id and display name and opens the walkthrough. A blank username sends nothing, five wrong
 * passwords each show an error, and the sixth attempt is refused with a wait message even though
 * the password is right. With the backend stopped, the form reports a connection error.
 */
package ch.jalnoro.go2get.session

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.test.core.app.ActivityScenario
import ch.jalnoro.go2get.AppHarness
import ch.jalnoro.go2get.MainActivity
import ch.jalnoro.go2get.data.net.EncryptedTokenStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun goodCredentialsStoreTheSessionAndOpenTheWalkthrough() {
        AppHarness.startBackend()
        ActivityScenario.launch<MainActivity>(AppHarness.launcherIntent()).use {
            // The trailing space in the username still signs in.
            compose.submitSignIn("anna ", "anna-pass")
            // After sign-in the walkthrough opens at its first of five steps.
            compose.waitForText("Step 1 of 5")
            val store = EncryptedTokenStore(testApp)
            assertNotNull(store.token)
            assertEquals("u-anna" to "Anna", store.userId to store.displayName)
        }
    }

    @Test
    fun aBlankFieldSendsNothingAndFailuresShowTheirMessages() {
        val backend = AppHarness.startBackend()!!
        ActivityScenario.launch<MainActivity>(AppHarness.launcherIntent()).use {
            compose.submitSignIn(" ", "anna-pass")
            // A started request empties the password field.
            val password = compose.onNodeWithTag("login_password").fetchSemanticsNode()
                .config[SemanticsProperties.EditableText]
            // The password is still filled in, which shows the blank username stopped the request.
            assertTrue(password.isNotEmpty())
            // Each of five wrong attempts shows the wrong-credentials message.
            repeat(5) {
                compose.submitSignIn("anna", "wrong")
                compose.waitForText("Wrong username or password")
            }
            compose.submitSignIn("anna", "anna-pass")
            // After five failures even the right password is refused with the lockout message.
            compose.waitForText("Too many failed attempts. Please wait 15 minutes and try again.")
            backend.stop()
            compose.submitSignIn("ben", "ben-pass")
            // With the backend stopped, sign-in shows the no-connection message.
            compose.waitForText("No connection to list-server.example")
        }
    }
}

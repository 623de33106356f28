/*
 * Shared helpers for the session tests. They wait on a compose rule while idling, fill in and
 * submit the sign-in form, drain recorded service starts and read unique-work states. The waits
 * give up after ten seconds.
 */
package ch.jalnoro.go2get.session

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import org.robolectric.Shadows.shadowOf

val testApp: Application get() = ApplicationProvider.getApplicationContext()

/** Waits for [condition], letting the main thread run between checks. */
fun ComposeTestRule.waitFor(condition: () -> Boolean) = waitUntil(10_000) { waitForIdle(); condition() }

/**
 * Passes once at least one node shows the text.
 */
fun ComposeTestRule.waitForText(text: String) = waitFor { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

/** Fills in the sign-in form and taps "Sign in". */
fun ComposeTestRule.submitSignIn(username: String, password: String) {
    // Replacement rather than input clears what a previous submit left, so repeated calls start
    // from the given values.
    onNodeWithTag("login_username").performTextReplacement(username)
    onNodeWithTag("login_password").performTextReplacement(password)
    onNodeWithTag("login_submit").performClick()
}

/** Service intents started since the last call. */
fun startedServices(): List<Intent> = generateSequence { shadowOf(testApp).nextStartedService }.toList()

/**
 * Blocks on the future and returns one state per work under the name; the list is empty if nothing
 * was enqueued under it.
 */
fun workStates(name: String): List<WorkInfo.State> =
    WorkManager.getInstance(testApp).getWorkInfosForUniqueWork(name).get().map { it.state }

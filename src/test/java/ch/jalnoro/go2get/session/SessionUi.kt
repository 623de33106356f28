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
import androidx.work.impl.WorkManagerImpl
import ch.jalnoro.go2get.Go2GetApp
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

val testApp: Application get() = ApplicationProvider.getApplicationContext()

/** Waits for [condition], letting the main thread run between checks. */
fun ComposeTestRule.waitFor(condition: () -> Boolean) = waitUntil(10_000) { waitForIdle(); condition() }

fun ComposeTestRule.waitForText(text: String) = waitFor { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

/** Fills in the sign-in form and taps "Sign in". */
fun ComposeTestRule.submitSignIn(username: String, password: String) {
    onNodeWithTag("login_username").performTextReplacement(username)
    onNodeWithTag("login_password").performTextReplacement(password)
    onNodeWithTag("login_submit").performClick()
}

/** Service intents started since the last call. */
fun startedServices(): List<Intent> = generateSequence { shadowOf(testApp).nextStartedService }.toList()

fun workStates(name: String): List<WorkInfo.State> =
    WorkManager.getInstance(testApp).getWorkInfosForUniqueWork(name).get().map { it.state }

/** WorkManager keeps the first app it met; this gives each test one for its own app. */
class OwnWorkManager : ExternalResource() {
    override fun before() {
        val app = testApp as Go2GetApp
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, app.workManagerConfiguration))
    }

    override fun after() = WorkManagerImpl.setDelegate(null)
}

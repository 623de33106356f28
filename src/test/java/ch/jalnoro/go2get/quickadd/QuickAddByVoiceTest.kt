/*
 * Checks voice capture in QuickAddActivity and VoiceRecognizer against Robolectric's
 * ShadowSpeechRecognizer. Launching through the launcher alias starts listening at once, and one
 * recognized phrase becomes several items matched to the catalog. The mic button starts and stops
 * sessions, and recognition errors turn into on-screen messages. Every session creates a fresh
 * SpeechRecognizer, so recognizer() reads the most recent one and has to be called after the
 * session under test has started.
 */
package ch.jalnoro.go2get.quickadd

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.os.bundleOf
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import ch.jalnoro.go2get.AppHarness
import ch.jalnoro.go2get.ui.quickadd.QuickAddActivity
import ch.jalnoro.go2get.ui.quickadd.VoiceRecognizer
import ch.jalnoro.go2get.widget.WidgetEntryPoint
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer

@RunWith(RobolectricTestRunner::class)
class QuickAddByVoiceTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    /**
     * Returns the shadow of the most recently created recognizer, which is the current session.
     */
    private fun recognizer() = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
    /**
     * Reads the language the session asked for from the intent it passed to startListening.
     */
    private fun language() = recognizer().lastRecognizerIntent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE)

    @Test
    fun theVoiceLauncherListensAndAddsEachSpokenItemMatchedToTheCatalog() {
        AppHarness.startBackend()
        AppHarness.signIn("anna")
        // The sync loads the catalog and lists before listening, so spoken words can be matched
        // and the items have a list to land on.
        runBlocking { EntryPointAccessors.fromApplication(app, WidgetEntryPoint::class.java).syncCoordinator().syncNow() }
        ShadowSpeechRecognizer.setIsOnDeviceRecognitionAvailable(true)
        // Launching by the alias's class name rather than the activity class exercises the path
        // that starts listening with no tap.
        val alias = Intent(Intent.ACTION_MAIN).setClassName(app, "ch.jalnoro.go2get.QuickCaptureLauncher")
        ActivityScenario.launch<QuickAddActivity>(alias).use {
            compose.waitUntil(5_000) { shown("Listening…") }
            // The first request asks for Swiss German.
            assertEquals("de-CH", language())
            // One result holds "Milc, Bred und Eier". Three items come out, Eier, Milk and Bread,
            // so the phrase is split at the comma and "und", and the misspelled words are matched
            // to catalog names.
            recognizer().triggerOnResults(bundleOf(SpeechRecognizer.RESULTS_RECOGNITION to arrayListOf("Milc, Bred und Eier")))
            compose.waitUntil(10_000) { shown("Eier -> Anna") }
            compose.onNodeWithText("Milk -> Anna").assertExists()
            compose.onNodeWithText("Bread -> Anna").assertExists()

            compose.onNodeWithContentDescription("Start listening").performClick()
            compose.onNodeWithText("Listening…").assertExists()
            // The session is captured before the stop, so the destroy check applies to the very
            // session that was stopped.
            val session = recognizer()
            compose.onNodeWithContentDescription("Stop listening").performClick()
            compose.onNodeWithText("Listening…").assertDoesNotExist()
            assertTrue(session.isDestroyed)

            compose.onNodeWithContentDescription("Start listening").performClick()
            // A no-match error ends the session with a "Did not catch that" message rather than
            // adding anything.
            recognizer().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH)
            compose.waitUntil(5_000) { shown("Did not catch that") }
        }
    }

    @Test
    fun theWidgetMicWithoutOnDeviceRecognitionSaysItIsNotAvailable() {
        AppHarness.startBackend()
        ShadowSpeechRecognizer.setIsOnDeviceRecognitionAvailable(false)
        // autoVoice true asks for listening at once. Without on-device recognition the screen
        // shows the type-instead message rather than starting a session.
        ActivityScenario.launch<QuickAddActivity>(QuickAddActivity.intent(app, autoVoice = true)).use {
            compose.waitUntil(5_000) { shown("On-device speech recognition is not available on this device. Type the item instead.") }
        }
    }

    @Test
    fun aLanguageErrorRetriesOnceInStandardGermanThenReportsTheFailure() {
        ShadowSpeechRecognizer.setIsOnDeviceRecognitionAvailable(true)
        val errors = mutableListOf<String>()
        // Calls VoiceRecognizer directly, with no activity, and collects every message passed to
        // onError.
        VoiceRecognizer(app).start(onResult = {}, onError = { errors += it })
        // The first language error does not reach onError. A new session starts that asks for
        // Standard German, and recognizer() returns that session.
        recognizer().triggerOnError(SpeechRecognizer.ERROR_LANGUAGE_NOT_SUPPORTED)
        // Idling lets the retry, posted to the main thread, actually start its session.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("de-DE", language())
        recognizer().triggerOnError(SpeechRecognizer.ERROR_LANGUAGE_UNAVAILABLE)
        shadowOf(Looper.getMainLooper()).idle()
        // Two errors produce one message: the first language error only triggered the single
        // retry, and the second ended it.
        assertEquals(listOf("Speech recognition failed"), errors)
    }
}

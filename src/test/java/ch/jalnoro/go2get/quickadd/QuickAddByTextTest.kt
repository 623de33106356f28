/*
 * Drives the quick-add capture screen end to end under Robolectric. One test reaches it from the
 * lists screen's add button and checks text filtering, adding, undo and the timed close; the other
 * checks the docked layout and the name-length error. Both tests start the backend, sign in and
 * seed settings through the Hilt entry point before any activity is launched, because the screens
 * read these stores as they start. Waits poll the Compose tree, and the await helper also idles
 * the main looper so work posted there can finish between checks.
 */
package ch.jalnoro.go2get.quickadd

import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import ch.jalnoro.go2get.AppHarness
import ch.jalnoro.go2get.MainActivity
import ch.jalnoro.go2get.ui.quickadd.QuickAddActivity
import ch.jalnoro.go2get.widget.WidgetEntryPoint
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class QuickAddByTextTest {
    /**
     * The rule is empty because each test launches its own activities through ActivityScenario,
     * and the rule only finds whichever one is on screen.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Both getters resolve on each use, so they always reach the application Robolectric built for
     * the current test and the singletons Hilt created in it.
     */
    private val graph get() = EntryPointAccessors.fromApplication(app, WidgetEntryPoint::class.java)

    /**
     * Uses fetchSemanticsNodes instead of assertExists so it returns false rather than throwing,
     * which lets it serve as a waitUntil condition.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    /**
     * Idles the main looper before each check so work queued on the main thread, such as pushing
     * an add to the backend, gets to run; it gives up after ten seconds.
     */
    private fun await(done: () -> Boolean) = compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); done() }
    /**
     * isFinishing has to be read on the activity's thread through onActivity, and the local var
     * carries the value out of the callback.
     */
    private fun finishing(scenario: ActivityScenario<QuickAddActivity>): Boolean {
        var finishing = false
        scenario.onActivity { finishing = it.isFinishing }
        return finishing
    }

    @Test
    fun theListsButtonOpensCaptureWhichAddsUndoesAndClosesFourSecondsAfterTheLastAdd() {
        val backend = AppHarness.startBackend()!!
        AppHarness.signIn("anna")
        // Stores the household list as the last used list, so the capture screen opens with it
        // selected, which the assertions below check.
        runBlocking { graph.settingsStore().setLastListId("l-household") }
        ActivityScenario.launch<MainActivity>(AppHarness.launcherIntent()).use {
            compose.waitUntil(10_000) { shown("Household") }
            // The click records a start of QuickAddActivity, but Robolectric does not launch it,
            // so the next scenario launches the recorded intent itself.
            compose.onNodeWithContentDescription("Add to your list").performClick()
        }
        ActivityScenario.launch<QuickAddActivity>(shadowOf(app).nextStartedActivity).use { scenario ->
            compose.waitUntil(10_000) { shown("bread") && shown("milk") }
            compose.onNodeWithText("Household").assertIsSelected()
            compose.onNodeWithText("Anna").assertIsNotSelected()

            // The partial text "Mi" narrows the suggestions: bread disappears while milk stays.
            compose.onNodeWithTag("capture_field").performTextInput("Mi")
            compose.waitUntil(5_000) { !shown("bread") }
            compose.onNodeWithText("milk").assertExists()
            compose.onNodeWithTag("capture_field").performTextClearance()
            // The field is cleared first so it holds exactly "Milch", and the add button's content
            // description then reads "Add Milch".
            compose.onNodeWithTag("capture_field").performTextInput("Milch")
            compose.onNodeWithContentDescription("Add Milch").performClick()
            compose.waitUntil(5_000) { shown("Milch -> Household") }
            // The item id comes from the app's local repository, and the backend is then polled
            // until the item with that id sits on the household list.
            val id = runBlocking { graph.listsRepository().observeOpenItems("l-household").first() }
                .single { it.name == "Milch" }.id
            await { backend.item(id)?.listId == "l-household" }

            // Matching on hasClickAction as well as the text selects the tappable confirmation,
            // whose click undoes the add.
            compose.onNode(hasText("Milch -> Household") and hasClickAction()).performClick()
            await { backend.item(id)?.deleted == true }
            assertFalse(shown("Milch -> Household"))
            // The undo stopped the close timer of the add.
            compose.mainClock.advanceTimeBy(5_000)
            assertFalse(finishing(scenario))

            compose.onNodeWithText("bread").performClick()
            compose.waitUntil(5_000) { shown("bread -> Household") }
            // 3,900 ms after the add the activity is still open. Another 200 ms makes 4,100 and it
            // is finishing, so the close falls between 3.9 and 4.1 seconds.
            compose.mainClock.advanceTimeBy(3_900)
            assertFalse(finishing(scenario))
            compose.mainClock.advanceTimeBy(200)
            assertTrue(finishing(scenario))
        }
    }

    @Test
    fun theDockedStyleShowsTheSheetAndATooLongNameShowsItsError() {
        AppHarness.startBackend()
        AppHarness.signIn("anna")
        runBlocking {
            // Syncing before the launch gives the screen its lists. The docked style is stored
            // before the activity reads it.
            graph.syncCoordinator().syncNow()
            graph.settingsStore().setCaptureStyle("docked")
        }
        // With autoVoice false, no speech recognizer starts, so the test checks only the layout
        // and typing.
        ActivityScenario.launch<QuickAddActivity>(QuickAddActivity.intent(app, autoVoice = false)).use {
            compose.onNodeWithTag("capture_sheet_container").assertExists()
            // The docked layout has the sheet container but no centered mic.
            compose.onNodeWithTag("capture_center_mic").assertDoesNotExist()
            compose.waitUntil(5_000) { shown("Anna") }
            // 201 characters is one over the limit, and the error text quotes both the limit and
            // the actual length.
            compose.onNodeWithTag("capture_field").performTextInput("x".repeat(201))
            compose.onNodeWithContentDescription("Add " + "x".repeat(201)).performClick()
            compose.waitUntil(5_000) { shown("name must be at most 200 characters, was 201") }
        }
    }
}

/*
 * Checks store mode end to end. A ServiceRun is fixed at a Coop location and raises a reminder for
 * that shop, and the reminder's content intent opens MainActivity on the store screen. That screen
 * must show the shop's two items with their list badges. Ticking each row must reach the server,
 * and the last tick plays a celebration before the screen returns to the lists. A second test
 * opens the activity with an unknown store id and expects a notice that closes by itself. The
 * ServiceRun is kept in a field so @After stops it even when an assertion fails.
 */
package ch.jalnoro.go2get.store

import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import ch.jalnoro.go2get.AppHarness
import ch.jalnoro.go2get.MainActivity
import ch.jalnoro.go2get.service.ServiceRun
import ch.jalnoro.go2get.waitFor
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StoreModeTest {
    @get:Rule val compose = createEmptyComposeRule()
    private var run: ServiceRun? = null

    @After
    fun stop() {
        run?.stop()
    }

    @Test
    fun theTappedReminderOpensStoreModeWhereCheckingSyncsAndFinishingReturns() {
        val run = ServiceRun().also { run = it }
        val own = run.add("Batteries", "brand:coop")
        val shared = run.add("Candles", "brand:coop", "l-household")
        run.fixAt(ServiceRun.AT_COOP)
        waitFor { run.reminder(ServiceRun.COOP) != null }
        // Sending the content intent makes the app start an activity; Robolectric records that
        // intent instead of launching it, so the test takes it from the shadow and launches it
        // through ActivityScenario.
        run.reminder(ServiceRun.COOP)!!.contentIntent.send()
        ActivityScenario.launch<MainActivity>(shadowOf(run.app).nextStartedActivity).use {
            waitForText("Coop Bahnhofbrücke")
            // One badge per list of the two items, as listBadge derives it from the list's name.
            compose.onNodeWithText("A").assertExists()
            compose.onNodeWithText("H").assertExists()
            // Reads both items' statuses from the server; mapNotNull drops items not yet uploaded,
            // so a size of 2 means both have arrived.
            val onServer = { listOf(own, shared).mapNotNull { run.backend.item(it)?.status } }
            val checked = { onServer().count { it == "checked" } }
            for (done in 0..1) {
                compose.waitUntil(10_000) {
                    compose.waitForIdle()
                    // In each round, the server must hold both items with `done` of them checked,
                    // and the screen must show 2 - done checkboxes; round 1, for example, waits
                    // for one checked item and one remaining row, because ticked rows leave the
                    // list.
                    onServer().size == 2 && checked() == done && compose.onAllNodes(isToggleable()).fetchSemanticsNodes().size == 2 - done
                }
                // The clock goes frame by frame to see the celebration before it returns.
                compose.mainClock.autoAdvance = done == 0
                // The first remaining row is always clicked; after the first tick that is the
                // other item.
                compose.onAllNodes(isToggleable())[0].performClick()
            }
            // With autoAdvance off, each poll advances exactly one frame so the celebration text
            // is caught before it ends.
            compose.waitUntil(10_000) { compose.mainClock.advanceTimeByFrame(); shown("All done!") }
            compose.mainClock.autoAdvance = true
            // Restoring autoAdvance lets the return run; both checks must also reach the server.
            compose.waitUntil(10_000) { compose.waitForIdle(); checked() == 2 }
            backOnTheLists("Coop Bahnhofbrücke")
        }
    }

    @Test
    fun anUnknownStoreShowsItIsNotAvailableAndReturns() {
        val backend = AppHarness.startBackend()!!
        AppHarness.signIn("anna")
        // node/1 is a store id the backend does not offer, so the screen has nothing to show for
        // it.
        val intent = AppHarness.launcherIntent().putExtra(MainActivity.EXTRA_STORE_ID, "node/1")
        ActivityScenario.launch<MainActivity>(intent).use {
            waitForText("Store not available")
            backOnTheLists("Store not available")
        }
        backend.stop()
    }

    private fun backOnTheLists(gone: String) {
        // The store title or notice must disappear by itself before the lists are checked.
        compose.waitUntil(10_000) { !shown(gone) }
        compose.onNodeWithText("Household").assertExists()
    }

    /**
     * fetchSemanticsNodes returns an empty list when nothing matches instead of failing as
     * assertExists does, so it can be polled inside waitUntil.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun waitForText(text: String) = compose.waitUntil(10_000) { shown(text) }
}

/*
 * Drives MainActivity on the app's real dependency graph against a BackendStandIn server, as the
 * signed-in user "anna". The app helper signs in, launches the activity and waits for the first
 * sync; it can switch to the shared tab before running a test body. Checks go through the UI via
 * Compose test nodes and through the server's own copy of each item, so every action is confirmed
 * both on screen and after upload. The settled and onServer helpers poll with waitUntil, letting
 * the main looper run between checks. The other member's posts arrive through postAsBen.
 */
package ch.jalnoro.go2get.lists

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import ch.jalnoro.go2get.AppHarness
import ch.jalnoro.go2get.MainActivity
import ch.jalnoro.go2get.data.db.entity.ItemStatus
import ch.jalnoro.go2get.data.net.dto.ItemDto
import ch.jalnoro.go2get.data.net.dto.ItemUploadDto
import ch.jalnoro.go2get.domain.categories.PlaceCategory
import ch.jalnoro.go2get.stubs.BackendStandIn
import ch.jalnoro.go2get.util.Iso8601
import ch.jalnoro.go2get.widget.WidgetEntryPoint
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The list jobs as anna runs them: MainActivity on the real graph, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1200dp")
class ListsJobsTest {
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * AppHarness.startBackend returns a nullable server. The !! makes a failed start stop the test
     * here.
     */
    private val server: BackendStandIn = AppHarness.startBackend()!!
    /**
     * A getter, so every use fetches the Hilt entry point anew from the application. This gives
     * the settings store and sync coordinator the running app uses.
     */
    private val graph get() =
        EntryPointAccessors.fromApplication(ApplicationProvider.getApplicationContext(), WidgetEntryPoint::class.java)

    /** Starts the signed-in app, waits for the first sync, and opens [tab] unless it is anna's own. */
    private fun app(tab: String = "Anna", block: () -> Unit) {
        AppHarness.signIn("anna")
        ActivityScenario.launch<MainActivity>(AppHarness.launcherIntent()).use {
            // "Plaster" is expected on the user's own list, so seeing it means the first sync has
            // landed.
            settled { shown("Plaster") }
            if (tab != "Anna") {
                compose.onNodeWithText(tab).performClick()
                // "Milk" is expected on the shared list and confirms that the switched tab has
                // loaded.
                settled { shown("Milk") }
            }
            block()
        }
    }

    /**
     * Checks the node list directly instead of asserting, so it can be used inside polling loops.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** Waits, letting the main looper run, until [done] holds. */
    private fun settled(timeoutMs: Long = 10_000, done: () -> Boolean) =
        compose.waitUntil(timeoutMs) { compose.waitForIdle(); done() }

    /**
     * A missing item counts as not yet done, so polling continues until it arrives and meets the
     * predicate.
     */
    private fun onServer(id: String, done: (ItemDto) -> Boolean) = settled { server.item(id)?.let(done) == true }

    /**
     * Finds the check circle as the toggleable node inside the row tagged "item-row-<id>".
     */
    private fun circle(id: String) = compose.onNode(isToggleable() and hasAnyAncestor(hasTestTag("item-row-$id")))

    /**
     * Posts to the shared list as the other member, stamped with the current time so the change is
     * newer than what the app holds.
     */
    private fun postAsBen(id: String, name: String, status: String = ItemStatus.OPEN, placeRef: String? = null) =
        server.postAs("ben", ItemUploadDto(id, "l-household", name, status, placeRef = placeRef, updatedAt = Iso8601.format(System.currentTimeMillis())))

    @Test
    fun browseShowsTabsSectionsWithOverridesAndTheDoneTailAndRemembersTheTab() {
        // The hardware-brand item is expected to create its own HARDWARE section. The checked item
        // is expected to feed the DONE tail.
        postAsBen("i-nails", "Nails", placeRef = "brand:landi")
        postAsBen("i-soap", "Soap", ItemStatus.CHECKED)
        // Written before launch, so the first render already files bakery items under SUPERMARKET.
        // This raises that section's count to 2.
        runBlocking { graph.settingsStore().setCategoryOverride("bakery", PlaceCategory.SUPERMARKET) }
        app(tab = "Household") {
            settled { shown("🛒 SUPERMARKET · 2") }
            compose.onNodeWithText("🔨 HARDWARE · 1").assertExists()
            // Clicking a section header collapses it. Its items disappear while other sections
            // stay visible.
            compose.onNodeWithText("🛒 SUPERMARKET · 2").performClick()
            settled { !shown("Milk") }
            compose.onNodeWithText("Nails").assertExists()
            compose.onNodeWithText("✓ DONE · 1").performClick()
            // Expanding the DONE tail shows the attribution for the item the other member checked.
            settled { shown("by Ben ✓") }
            // The chosen tab is saved as lastListId. The relaunch below opens straight on the
            // shared list without a tab click.
            settled { runBlocking { graph.settingsStore().current().lastListId } == "l-household" }
        }
        ActivityScenario.launch<MainActivity>(AppHarness.launcherIntent()).use { settled { shown("Nails") } }
    }

    @Test
    fun checkingMovesAnItemToDoneAndUncheckingBringsItBackOnTheServerToo() {
        app(tab = "Household") {
            circle("i-milk").performClick()
            // The server must record the check under the signed-in user's id, not just the status.
            onServer("i-milk") { it.status == ItemStatus.CHECKED && it.checkedBy == "u-anna" }
            // The checked item has moved into the DONE tail, which must be expanded before its
            // circle can be reached.
            compose.onNodeWithText("✓ DONE · 1").performClick()
            circle("i-milk").performClick()
            onServer("i-milk") { it.status == ItemStatus.OPEN }
            // Unchecking returns the only done item to the open list, so the DONE header with
            // count 1 goes away.
            settled { !shown("✓ DONE · 1") }
            // A right swipe on the unmerged row checks the item, just as tapping the circle does.
            compose.onNodeWithTag("item-row-i-bread", useUnmergedTree = true).performTouchInput { swipeRight() }
            onServer("i-bread") { it.status == ItemStatus.CHECKED }
        }
    }

    @Test
    fun aCheckMadeWhileAnotherCheckIsSyncingReachesTheServerWithoutAFurtherTrigger() {
        app(tab = "Household") {
            // Holding the stand-in keeps the first check's sync in flight while the second is made.
            synchronized(server) {
                circle("i-milk").performClick()
                // Waits until the first check's sync has really started, so the next click lands
                // while that sync is still running.
                settled { graph.syncCoordinator().isSyncing.value }
                // This change is queued after the running sync took its batch. It must still be
                // uploaded once that sync finishes.
                circle("i-bread").performClick()
            }
            onServer("i-milk") { it.status == ItemStatus.CHECKED }
            onServer("i-bread") { it.status == ItemStatus.CHECKED }
        }
    }

    @Test
    fun deletingBySwipeOrFromTheSheetCanBeUndone() {
        app(tab = "Household") {
            compose.onNodeWithTag("item-row-i-milk", useUnmergedTree = true).performTouchInput { swipeLeft() }
            // A left swipe deletes at once on the server while the snackbar offers Undo.
            settled { shown("1 item deleted") && server.item("i-milk")!!.deleted }
            // Undo must restore the item on the server too, not only on screen.
            compose.onNodeWithText("Undo").performClick()
            onServer("i-milk") { !it.deleted }
            settled { shown("Milk") }
            compose.onNodeWithText("Bread").performClick()
            // The detail sheet's delete goes through the same undoable path as the swipe.
            compose.onNodeWithText("DELETE ITEM").performClick()
            onServer("i-bread") { it.deleted }
            compose.onNodeWithText("Undo").performClick()
            onServer("i-bread") { !it.deleted }
            // Left untouched, the snackbar expires and the item stays deleted.
            compose.onNodeWithTag("item-row-i-milk", useUnmergedTree = true).performTouchInput { swipeLeft() }
            settled { shown("1 item deleted") }
            // Allows up to 30 seconds for the snackbar to time out on its own.
            settled(30_000) { !shown("1 item deleted") }
            onServer("i-milk") { it.deleted }
            // After expiry the deletion is final, and the row stays gone from the list.
            assertEquals(false, shown("Milk"))
        }
    }

    @Test
    fun editedDetailsAreSavedOnDismissAndATooLongNameShowsTheError() {
        // A 201-character name is one over the app's length limit. The app receives it through
        // sync, so only a later save can trip validation.
        postAsBen("i-long", "x".repeat(201))
        app(tab = "Household") {
            compose.onNodeWithText("Milk").performClick()
            compose.onNode(hasSetTextAction() and hasText("Milk")).performTextReplacement("Oat milk")
            compose.onNode(hasSetTextAction() and hasText("Quantity")).performTextReplacement("1 l")
            compose.onNode(hasSetTextAction() and hasText("Note")).performTextReplacement("barista")
            // "SET FOR ME" reveals the list choice, and the "OWN" option moves the item to the
            // user's own list.
            compose.onNodeWithText("SET FOR ME").performClick()
            compose.onNodeWithText("OWN", substring = true).performClick()
            // Dismissing the sheet saves all edits together, including the list move checked by
            // the wait below.
            Espresso.pressBack()
            onServer("i-milk") { it.listId == "l-anna" }
            val milk = server.item("i-milk")!!
            assertEquals(listOf("Oat milk", "1 l", "barista", null), listOf(milk.name, milk.quantity, milk.note, milk.placeRef))

            compose.onNodeWithText("Bread").performClick()
            compose.onNodeWithText("PICK A PLACE").performClick()
            // The picker opens with the item's current category preselected.
            compose.onNodeWithText("Bakery").assertIsSelected()
            compose.onNodeWithText("Coop").performClick()
            // Picking a shop shows which category the item will fall into.
            compose.onNodeWithText("SHOP — puts it in: 🛒 Supermarket").assertExists()
            Espresso.pressBack()
            onServer("i-bread") { it.placeRef == "brand:coop" }

            compose.onNodeWithText("x".repeat(201)).performClick()
            compose.onNode(hasSetTextAction() and hasText("Note")).performTextReplacement("short")
            Espresso.pressBack()
            // Saving the long-named item fails validation. The error is shown, and even the valid
            // note edit never reaches the server.
            settled { shown("name must be at most 200 characters, was 201") }
            assertEquals(null, server.item("i-long")!!.note)
        }
    }

    @Test
    fun checkingTheLastOpenItemCelebratesWithTodaysCountAndGoesAway() {
        // Runs on the default own tab, where the plaster item is the only open one.
        app {
            circle("i-plaster").performClick()
            settled { shown("All done!") }
            // The celebration counts the items checked today, here the single item just checked.
            compose.onNodeWithText("1 items today").assertExists()
            // The celebration dismisses itself without input.
            compose.waitUntil(10_000) { !shown("All done!") }
        }
    }
}

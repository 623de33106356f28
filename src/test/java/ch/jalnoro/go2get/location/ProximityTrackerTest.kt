/*
 * Feeds ProximityTracker a series of positions north of one store and checks its enter and leave
 * results. The tracker is given the previous per-store states on each call and hands back updated
 * ones, so each step passes r.states forward. One test checks the inside/outside thresholds; the
 * other checks that re-entering soon after a notification does not notify again.
 */
package ch.jalnoro.go2get.location

import ch.jalnoro.go2get.data.db.entity.StoreEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ProximityTrackerTest {
    private val store = StoreEntity("n1", "coop", null, "Coop", 47.0, 8.0)
    private val tracker = ProximityTracker()

    /** Latitude [metres] north of the store. */
    private fun north(metres: Double) = 47.0 + metres / 111_195.0

    @Test
    fun entersInsideRadiusKeepsStateInBufferAndLeavesBeyondExit() {
        // Starting from no states, a position 50 m away counts as entering.
        var r = tracker.onLocation(north(50.0), 8.0, 0, listOf(store), emptyMap())
        assertEquals(listOf(store), r.entered)
        r = tracker.onLocation(north(100.0), 8.0, 1_000, listOf(store), r.states)
        // At 100 m the store counts as still inside once entered, with neither an enter nor a
        // leave reported.
        assertTrue(r.entered.isEmpty() && r.left.isEmpty() && r.states.getValue("n1").inside)
        r = tracker.onLocation(north(200.0), 8.0, 2_000, listOf(store), r.states)
        // At 200 m the tracker reports leaving and marks the state as outside.
        assertEquals(listOf(store), r.left)
        assertEquals(false, r.states.getValue("n1").inside)
    }

    @Test
    fun reEnteringWithinCooldownDoesNotPingAgain() {
        val hour = 60 * 60 * 1000L
        var r = tracker.onLocation(north(10.0), 8.0, 0, listOf(store), emptyMap())
        r = tracker.onLocation(north(500.0), 8.0, hour, listOf(store), r.states)
        // A re-entry one hour after the notification at time 0 does not notify again, though the
        // state does become inside.
        r = tracker.onLocation(north(10.0), 8.0, hour + 1, listOf(store), r.states)
        assertTrue(r.entered.isEmpty())
        assertTrue(r.states.getValue("n1").inside)
        r = tracker.onLocation(north(500.0), 8.0, 2 * hour, listOf(store), r.states)
        r = tracker.onLocation(north(10.0), 8.0, 2 * hour + 1, listOf(store), r.states)
        assertEquals(listOf(store), r.entered)
        // A re-entry two hours after that notification notifies again, and lastNotifiedAt moves to
        // the new time.
        assertEquals(2 * hour + 1, r.states.getValue("n1").lastNotifiedAt)
    }
}

/*
 * Tests ConflictResolver.merge, which combines the server's copy of an item with an optional
 * pending local change. It also reports whether that change must stay queued for upload. A
 * strictly newer local edit wins, while a tie or a missing change keeps the server value. A local
 * check survives even a newer server edit.
 */
package ch.jalnoro.go2get.sync

import ch.jalnoro.go2get.data.db.entity.PendingChangeEntity
import ch.jalnoro.go2get.data.net.dto.ItemDto
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ConflictResolverTest {
    /**
     * t2 is one hour after t1.
     */
    private val t1 = "2024-05-01T08:00:00.000Z"
    private val t2 = "2024-05-01T09:00:00.000Z"

    private fun server(status: String, updatedAt: String, name: String = "Milch") =
        ItemDto(id = "i1", listId = "l1", name = name, status = status, createdAt = t1, updatedAt = updatedAt, revision = 7)

    private fun pending(status: String, updatedAt: String, name: String = "Milch") =
        PendingChangeEntity("i1", "l1", name, status, null, null, null, updatedAt, false, 1L)

    @Test
    fun withoutPendingTheServerWins() {
        val r = ConflictResolver.merge(server("open", t1, "Brot"), null)
        assertEquals("Brot", r.item.name)
        assertFalse(r.keepPending)
    }

    @Test
    fun newerLocalEditWinsAndStaysQueued() {
        val r = ConflictResolver.merge(server("open", t1), pending("open", t2, "Hafermilch"))
        assertEquals("Hafermilch", r.item.name)
        assertEquals(t2, r.item.updatedAt)
        assertTrue(r.keepPending)
    }

    @Test
    fun localCheckSurvivesANewerServerEdit() {
        val r = ConflictResolver.merge(server("open", t2, "Milch 2l"), pending("checked", t1))
        assertEquals("Milch 2l", r.item.name)
        // The status comes from the local change, while the name comes from the newer server edit.
        assertEquals("checked", r.item.status)
        assertEquals(t1, r.item.checkedAt)
        assertTrue(r.keepPending)
    }

    @Test
    fun equalTimestampsKeepTheServerValue() {
        val r = ConflictResolver.merge(server("open", t1, "Brot"), pending("open", t1, "Milch"))
        assertEquals("Brot", r.item.name)
        assertFalse(r.keepPending)
    }
}

/*
 * Runs ListsRepository against an in-memory Room database with a hand-driven clock. Every item
 * mutation must update the item row and also leave a matching pending-change row for later upload.
 * Catalog learning and the length limits are checked against the same tables. Each test builds its
 * own database, and close() releases it afterwards.
 */
package ch.jalnoro.go2get.data

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import ch.jalnoro.go2get.data.db.Go2GetDatabase
import ch.jalnoro.go2get.data.repo.ListsRepository
import ch.jalnoro.go2get.util.Iso8601
import ch.jalnoro.go2get.util.TimeProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ListsRepositoryTest {
    /**
     * The clock reads this variable on every call. Tests advance it so that timestamps and
     * queuedAt values written by later mutations differ from earlier ones.
     */
    private var now = 1_700_000_000_000L
    private val clock = object : TimeProvider {
        override fun nowMillis() = now
    }
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), Go2GetDatabase::class.java)
        .allowMainThreadQueries().build()
    /**
     * The trailing lambda supplies the current user id, which shows up as createdBy and checkedBy
     * on the rows written.
     */
    private val repo = ListsRepository(db, db.itemDao(), db.listDao(), db.pendingDao(), db.catalogDao(), clock) { "u1" }

    @After
    fun close() = db.close()

    @Test
    fun eachMutationWritesTheItemAndItsPendingChange() = runBlocking {
        // The name is padded with spaces on both sides. The assertion below expects it stored
        // trimmed as "Milch".
        val id = repo.addItem("l1", "  Milch  ", "brand:coop")
        val added = db.itemDao().getById(id)!!
        assertEquals("Milch" to "u1", added.name to added.createdBy)
        assertEquals(Iso8601.format(now), added.createdAt)
        assertEquals("open", db.pendingDao().getByItemId(id)!!.status)

        now += 1_000
        repo.setChecked(id, true)
        val checked = db.itemDao().getById(id)!!
        assertEquals(listOf("checked", "u1", Iso8601.format(now)), listOf(checked.status, checked.checkedBy, checked.checkedAt))
        // A later mutation rewrites the same pending row for the item and refreshes queuedAt to
        // the new clock value.
        assertEquals(now, db.pendingDao().getByItemId(id)!!.queuedAt)

        repo.setDeleted(id, true)
        assertTrue(db.itemDao().getById(id)!!.deleted)
        assertTrue(db.pendingDao().getByItemId(id)!!.deleted)

        // A blank quantity (" ") is expected to be stored as null, while listId = "l2" moves the
        // item to another list.
        repo.updateDetails(id, "Hafermilch", " ", "laktosefrei", null, listId = "l2")
        val edited = db.itemDao().getById(id)!!
        assertEquals(listOf("l2", "Hafermilch", null, "laktosefrei", null), listOf(edited.listId, edited.name, edited.quantity, edited.note, edited.placeRef))
        // The pending change must carry the moved list id and the new name, so an upload sends the
        // edited state.
        assertTrue(db.pendingDao().getAll().any { it.itemId == id && it.listId == "l2" && it.name == "Hafermilch" })
    }

    @Test
    fun catalogLearnsNormalizedNamesAndKeepsKnownPlace() = runBlocking {
        repo.addItem("l1", "Milch", "brand:coop")
        // This differs from the first add only by case and a trailing space, and passes no place.
        // It must therefore hit the same catalog entry.
        repo.addItem("l1", "MILCH ", null)
        val entry = db.catalogDao().getAll().single()
        // Two adds give useCount 2. The stored placeRef stays the one learned first, because the
        // second add passed null.
        assertEquals(listOf("milch", "brand:coop", 2), listOf(entry.name, entry.placeRef, entry.useCount))
    }

    @Test
    fun tooLongInputIsRejectedAndWritesNothing() = runBlocking {
        try {
            // 201 characters is one over the limit that the expected message names.
            repo.addItem("l1", "x".repeat(201), null)
            fail("expected a length error")
        } catch (e: IllegalArgumentException) {
            assertEquals("name must be at most 200 characters, was 201", e.message)
        }
        // The rejected add must leave no pending change behind, so validation runs before anything
        // is written.
        assertTrue(db.pendingDao().getAll().isEmpty())
        val id = repo.addItem("l1", "Brot", null)
        try {
            // A 1001-character note is also rejected. The assertion below checks that the earlier
            // null note is still in place.
            repo.updateDetails(id, "Brot", null, "n".repeat(1001), null)
            fail("expected a length error")
        } catch (_: IllegalArgumentException) {
        }
        assertNull(db.itemDao().getById(id)!!.note)
    }
}

/*
 * Runs RoomSyncStore against an in-memory Room database. It checks three things the sync side
 * relies on: the stored revision counter, deletion of pending changes that keeps rows re-queued in
 * the meantime, and item-id lookups over more ids than a single query comfortably binds. Each test
 * gets a fresh database, closed afterwards.
 */
package ch.jalnoro.go2get.data

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import ch.jalnoro.go2get.data.db.Go2GetDatabase
import ch.jalnoro.go2get.data.db.entity.ItemEntity
import ch.jalnoro.go2get.data.db.entity.PendingChangeEntity
import ch.jalnoro.go2get.sync.RoomSyncStore
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RoomSyncStoreTest {
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), Go2GetDatabase::class.java)
        .allowMainThreadQueries().build()
    private val store = RoomSyncStore(db, db.listDao(), db.itemDao(), db.catalogDao(), db.pendingDao(), db.syncStateDao())

    @After
    fun close() = db.close()

    @Test
    fun revisionStartsAtZeroAndRoundTrips() = runBlocking {
        // With no stored sync state yet, the revision reads as 0. The second set must overwrite
        // the first rather than add a row.
        assertEquals(0L, store.lastRevision())
        store.setLastRevision(41)
        store.setLastRevision(42)
        assertEquals(42L, store.lastRevision())
    }

    @Test
    fun deletePendingKeepsRowsRequeuedMeanwhile() = runBlocking {
        val a = pending("a", 1)
        val b = pending("b", 1)
        db.pendingDao().upsert(a)
        db.pendingDao().upsert(b)
        // This re-queues b with a newer name and queuedAt 2 after the snapshot passed to
        // deletePending was taken.
        db.pendingDao().upsert(b.copy(name = "newer", queuedAt = 2))
        // The snapshot holds a and the old b (queuedAt 1). Only rows still matching the snapshot
        // may go, so the re-queued b survives.
        store.deletePending(listOf(a, b))
        assertEquals(listOf("newer"), store.pendingChanges().map { it.name })
    }

    @Test
    fun existingIdsAreLookedUpAcrossBatches() = runBlocking {
        // 2000 candidate ids, plus one unknown id. That is more than the 999 bound parameters
        // older SQLite builds allow per statement, so the lookup has to work across batches. The
        // hits lie at the start, middle and end.
        val ids = (1..2000).map { "i$it" }
        store.upsertItems(listOf("i1", "i950", "i2000").map { item(it) })
        assertEquals(setOf("i1", "i950", "i2000"), store.existingItemIds(ids + "missing"))
    }

    private fun pending(id: String, queuedAt: Long) =
        PendingChangeEntity(id, "l1", id, "open", null, null, null, "2024-01-01T00:00:00.000Z", false, queuedAt)

    private fun item(id: String) = ItemEntity(
        id, "l1", id, "open", null, null, null, null, "2024-01-01T00:00:00.000Z", null, null,
        "2024-01-01T00:00:00.000Z", false, 1,
    )
}

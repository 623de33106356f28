package ch.jalnoro.go2get.sync

import ch.jalnoro.go2get.data.db.entity.CatalogEntity
import ch.jalnoro.go2get.data.db.entity.ItemEntity
import ch.jalnoro.go2get.data.db.entity.ListEntity
import ch.jalnoro.go2get.data.db.entity.PendingChangeEntity

/**
 * The local-store boundary of the sync rail.
 */
interface SyncStore {
    /** Runs [block] inside a single store transaction. */
    suspend fun <T> transaction(block: suspend () -> T): T

    suspend fun lastRevision(): Long
    /**
     * Writes that must land together, such as upserts and this revision, belong inside one
     * transaction so a failure applies neither.
     */
    suspend fun setLastRevision(revision: Long)

    suspend fun upsertLists(lists: List<ListEntity>)
    suspend fun upsertItems(items: List<ItemEntity>)
    suspend fun upsertCatalog(entries: List<CatalogEntity>)

    /** Which of [ids] exist as local items. */
    suspend fun existingItemIds(ids: List<String>): Set<String>

    /** All queued local changes. */
    suspend fun pendingChanges(): List<PendingChangeEntity>

    /** The pending change for [itemId], if queued. */
    suspend fun pendingFor(itemId: String): PendingChangeEntity?

    /** Removes the given uploaded changes from the queue. */
    suspend fun deletePending(uploaded: List<PendingChangeEntity>)
}

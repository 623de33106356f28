/*
 * Serves the sync layer's storage needs from the Room database by forwarding each SyncStore
 * operation to one DAO. There are two exceptions. transaction wraps the caller's suspend block in
 * a Room transaction so that several store calls commit together. existingItemIds splits its
 * lookup into batches and merges the results.
 */
package ch.jalnoro.go2get.sync

import androidx.room.withTransaction

import ch.jalnoro.go2get.data.db.Go2GetDatabase
import ch.jalnoro.go2get.data.db.dao.CatalogDao
import ch.jalnoro.go2get.data.db.dao.ItemDao
import ch.jalnoro.go2get.data.db.dao.ListDao
import ch.jalnoro.go2get.data.db.dao.PendingDao
import ch.jalnoro.go2get.data.db.dao.SyncStateDao
import ch.jalnoro.go2get.data.db.entity.CatalogEntity
import ch.jalnoro.go2get.data.db.entity.ItemEntity
import ch.jalnoro.go2get.data.db.entity.ListEntity
import ch.jalnoro.go2get.data.db.entity.PendingChangeEntity
import ch.jalnoro.go2get.data.db.entity.SyncStateEntity

import java.util.LinkedHashSet

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Production [SyncStore]: adapts [Go2GetDatabase] + the local DAOs to the
 * [SyncStore] contract.
 *
 * The transaction uses the **suspend** [androidx.room.withTransaction] overload.
 */
@Singleton
class RoomSyncStore @Inject constructor(
    private val db: Go2GetDatabase,
    private val listDao: ListDao,
    private val itemDao: ItemDao,
    private val catalogDao: CatalogDao,
    private val pendingDao: PendingDao,
    private val syncStateDao: SyncStateDao,
) : SyncStore {

    /**
     * The block runs inside a single database transaction, and its result is returned unchanged.
     */
    override suspend fun <R> transaction(block: suspend () -> R): R =
        db.withTransaction { block() }

    /**
     * If no sync state has been stored yet, the revision reads as 0.
     */
    override suspend fun lastRevision(): Long = syncStateDao.getLastRevision() ?: 0L

    override suspend fun setLastRevision(revision: Long) =
        syncStateDao.set(SyncStateEntity(revision = revision))

    override suspend fun pendingChanges() = pendingDao.getAll()

    override suspend fun pendingFor(itemId: String) = pendingDao.getByItemId(itemId)

    override suspend fun deletePending(uploaded: List<PendingChangeEntity>) {
        // Each uploaded change is passed by its item id together with the queuedAt it carried when
        // uploaded, using one DAO call per entry.
        uploaded.forEach { pendingDao.deleteIfUnchanged(it.itemId, it.queuedAt) }
    }

    override suspend fun upsertItems(items: List<ItemEntity>) = itemDao.upsertAll(items)

    override suspend fun upsertLists(lists: List<ListEntity>) = listDao.upsertAll(lists)

    override suspend fun upsertCatalog(entries: List<CatalogEntity>) = catalogDao.upsertAll(entries)

    /**
     * An example of the batching: 2000 ids become queries of 900, 900 and 200. An empty list runs
     * no query and gives an empty set. An id found in more than one batch is kept once in the
     * LinkedHashSet, which holds the ids in the order the batches return them.
     */
    override suspend fun existingItemIds(ids: List<String>): Set<String> {
        // Room binds each batch member as a separate SQL parameter, so the ids
        // are queried in chunks to stay under SQLite's bound-variable limit.
        return ids.chunked(MAX_SQLITE_PARAMETERS)
            .flatMapTo(LinkedHashSet()) { batch -> itemDao.existingIds(batch) }
    }

    private companion object {
        const val MAX_SQLITE_PARAMETERS = 900
    }
}

/*
 * Stores list items in a local Room database and turns each edit into a queued pending-change row.
 * Read methods pass straight through to the DAOs as Flows or one-shot suspend calls. Each write
 * method first checks field lengths outside any transaction. Inside one transaction it then loads
 * or builds the item, upserts it, and snapshots it through queue. Adding or editing an item also
 * refreshes a catalog entry keyed by the normalized name.
 */
package ch.jalnoro.go2get.data.repo

import androidx.room.withTransaction
import ch.jalnoro.go2get.data.db.Go2GetDatabase
import ch.jalnoro.go2get.data.db.dao.CatalogDao
import ch.jalnoro.go2get.data.db.dao.ItemDao
import ch.jalnoro.go2get.data.db.dao.ListDao
import ch.jalnoro.go2get.data.db.dao.PendingDao
import ch.jalnoro.go2get.data.db.entity.CatalogEntity
import ch.jalnoro.go2get.data.db.entity.ItemEntity
import ch.jalnoro.go2get.data.db.entity.ItemStatus
import ch.jalnoro.go2get.data.db.entity.ListEntity
import ch.jalnoro.go2get.data.db.entity.PendingChangeEntity
import ch.jalnoro.go2get.util.FuzzyMatcher
import ch.jalnoro.go2get.util.Iso8601
import ch.jalnoro.go2get.util.TimeProvider
import java.util.UUID
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

/**
 * Every mutation writes the item and its [PendingChangeEntity] in the *same transaction*
 * before returning.
 */
@Singleton
class ListsRepository(
    private val db: Go2GetDatabase,
    private val itemDao: ItemDao,
    private val listDao: ListDao,
    private val pendingDao: PendingDao,
    private val catalogDao: CatalogDao,
    private val time: TimeProvider,
    private val currentUserId: () -> String,
) {

    fun observeLists(): Flow<List<ListEntity>> = listDao.observeLists()
    fun observeOpenItems(listId: String): Flow<List<ItemEntity>> = itemDao.observeOpenItems(listId)
    fun observeOpenItemsWithPlaceRef(): Flow<List<ItemEntity>> = itemDao.observeOpenItemsWithPlaceRef()
    /**
     * The cutoff is now minus 24 hours, e.g. now = 100,000,000 ms gives 13,600,000 ms. It is
     * computed once when the Flow is created, so it does not advance while the Flow is collected.
     */
    fun observeRecentlyChecked(listId: String): Flow<List<ItemEntity>> =
        itemDao.observeRecentlyChecked(listId, Iso8601.format(time.nowMillis() - HISTORY_WINDOW_MS))

    suspend fun getItem(itemId: String): ItemEntity? = itemDao.getById(itemId)
    suspend fun openItemsWithPlaceRef(): List<ItemEntity> = itemDao.openItemsWithPlaceRef()
    suspend fun observeListsOnce(): List<ListEntity> = listDao.getLists()

    /** @return the new item id. */
    suspend fun addItem(listId: String, name: String, placeRef: String?): String {
        // The name is trimmed before the length check, so surrounding spaces do not count toward
        // the 200 limit. A failing check throws IllegalArgumentException before anything is
        // written.
        val trimmedName = name.trim()
        requireLength("name", trimmedName, MAX_NAME_LENGTH)
        requireLength("placeRef", placeRef, MAX_PLACE_REF_LENGTH)
        val now = time.nowIso()
        // A fresh random UUID is used each time, so adding the same name twice creates two
        // separate rows.
        val item = ItemEntity(
            UUID.randomUUID().toString(),
            listId,
            trimmedName,
            ItemStatus.OPEN,
            null,
            null,
            placeRef,
            currentUserId(),
            now,
            null,
            null,
            now,
            false,
            0L,
        )
        db.withTransaction {
            itemDao.upsertAll(listOf(item))
            queue(item)
            learnCatalog(item.name, placeRef, now)
        }
        return item.id
    }

    suspend fun setChecked(itemId: String, checked: Boolean) {
        db.withTransaction {
            // An unknown id ends the transaction silently: nothing is written or queued.
            val item = itemDao.getById(itemId) ?: return@withTransaction
            val now = time.nowIso()
            // Unchecking clears checkedBy and checkedAt rather than keeping the old values.
            val updated = item.copy(
                status = if (checked) ItemStatus.CHECKED else ItemStatus.OPEN,
                checkedBy = if (checked) currentUserId() else null,
                checkedAt = if (checked) now else null,
                updatedAt = now,
            )
            itemDao.upsertAll(listOf(updated))
            queue(updated)
        }
    }

    suspend fun setDeleted(itemId: String, deleted: Boolean) {
        db.withTransaction {
            val item = itemDao.getById(itemId) ?: return@withTransaction
            // This is a soft delete: the row stays with its flag set, and passing false restores
            // it. Either way the change is queued like any edit.
            val updated = item.copy(updatedAt = time.nowIso(), deleted = deleted)
            itemDao.upsertAll(listOf(updated))
            queue(updated)
        }
    }

    suspend fun updateDetails(
        itemId: String,
        name: String,
        quantity: String?,
        note: String?,
        placeRef: String?,
        listId: String? = null,
    ) {
        val trimmedName = name.trim()
        // Blank quantity or note becomes null, but non-blank values are not trimmed, so "  2 kg "
        // keeps its spaces and is measured at full length.
        val cleanQuantity = quantity?.takeIf { it.isNotBlank() }
        val cleanNote = note?.takeIf { it.isNotBlank() }
        requireLength("name", trimmedName, MAX_NAME_LENGTH)
        requireLength("quantity", cleanQuantity, MAX_QUANTITY_LENGTH)
        requireLength("note", cleanNote, MAX_NOTE_LENGTH)
        requireLength("placeRef", placeRef, MAX_PLACE_REF_LENGTH)
        db.withTransaction {
            val item = itemDao.getById(itemId) ?: return@withTransaction
            val now = time.nowIso()
            val updated = item.copy(
                listId = listId ?: item.listId,
                name = trimmedName,
                quantity = cleanQuantity,
                note = cleanNote,
                placeRef = placeRef,
                updatedAt = now,
            )
            itemDao.upsertAll(listOf(updated))
            queue(updated)
            // With countUse false, an edit can update the catalog placeRef and timestamp but
            // leaves useCount unchanged.
            learnCatalog(updated.name, placeRef, now, countUse = false)
        }
    }

    /**
     * The snapshot copies the item's id, list, name, status, quantity, note, placeRef, updatedAt
     * and deleted flag, plus the current epoch millis. checkedBy, checkedAt and the creator are
     * not copied.
     */
    private suspend fun queue(item: ItemEntity) {
        pendingDao.upsert(
            PendingChangeEntity(
                item.id,
                item.listId,
                item.name,
                item.status,
                item.quantity,
                item.note,
                item.placeRef,
                item.updatedAt,
                item.deleted,
                time.nowMillis(),
            )
        )
    }

    /**
     * Example: with an existing useCount of 3, addItem stores 4 and updateDetails stores 3. A null
     * placeRef keeps the existing one, while a non-null placeRef replaces it.
     */
    private suspend fun learnCatalog(name: String, placeRef: String?, nowIso: String, countUse: Boolean = true) {
        val key = FuzzyMatcher.normalize(name)
        // Names that normalize to empty are never cataloged.
        if (key.isEmpty()) return
        // Finding the match loads every catalog row and scans them, so the cost grows with catalog
        // size.
        val existing = catalogDao.getAll().firstOrNull { it.name == key }
        catalogDao.upsertAll(
            listOf(
                CatalogEntity(
                    key,
                    placeRef ?: existing?.placeRef,
                    (existing?.useCount ?: 0) + if (countUse) 1 else 0,
                    nowIso,
                )
            )
        )
    }

    private fun requireLength(field: String, value: String?, maxLength: Int) {
        // Null always passes. The message lambda runs only on failure, when value is non-null, so
        // the !! there cannot throw.
        require(value == null || value.length <= maxLength) {
            "$field must be at most $maxLength characters, was ${value!!.length}"
        }
    }

    private companion object {
        /**
         * This equals 86,400,000 ms, one day.
         */
        const val HISTORY_WINDOW_MS = 24 * 60 * 60 * 1000L
        const val MAX_NAME_LENGTH = 200
        const val MAX_NOTE_LENGTH = 1000
        const val MAX_QUANTITY_LENGTH = 100
        const val MAX_PLACE_REF_LENGTH = 128
    }
}

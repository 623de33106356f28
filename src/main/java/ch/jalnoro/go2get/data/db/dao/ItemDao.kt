/*
 * Room queries over items: live open and recently checked views per list, id lookups, bulk upsert,
 * and open items carrying a place reference. Only the id lookups include soft-deleted rows.
 */
package ch.jalnoro.go2get.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import ch.jalnoro.go2get.data.db.entity.ItemEntity
import ch.jalnoro.go2get.data.db.entity.ItemStatus
import kotlinx.coroutines.flow.Flow

@Dao
interface ItemDao {
    /**
     * Status literals come from ItemStatus constants at compile time; open items are listed oldest
     * first.
     */
    @Query("SELECT * FROM items WHERE listId = :listId AND deleted = 0 AND status = '${ItemStatus.OPEN}' ORDER BY createdAt ASC")
    fun observeOpenItems(listId: String): Flow<List<ItemEntity>>

    /**
     * checkedAt is compared as text, so sinceIso must share its ISO format; null checkedAt rows
     * drop out.
     */
    @Query("SELECT * FROM items WHERE listId = :listId AND deleted = 0 AND status = '${ItemStatus.CHECKED}' AND checkedAt >= :sinceIso ORDER BY checkedAt DESC")
    fun observeRecentlyChecked(listId: String, sinceIso: String): Flow<List<ItemEntity>>

    @Query("SELECT * FROM items WHERE id = :id")
    suspend fun getById(id: String): ItemEntity?

    @Query("SELECT id FROM items WHERE id IN (:ids)")
    suspend fun existingIds(ids: List<String>): List<String>

    /**
     * REPLACE overwrites every column of a row with an existing id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(items: List<ItemEntity>)

    /** Open items that carry a place reference. */
    @Query("SELECT * FROM items WHERE deleted = 0 AND status = '${ItemStatus.OPEN}' AND placeRef IS NOT NULL")
    suspend fun openItemsWithPlaceRef(): List<ItemEntity>

    /** Live variant of [openItemsWithPlaceRef]. */
    @Query("SELECT * FROM items WHERE deleted = 0 AND status = '${ItemStatus.OPEN}' AND placeRef IS NOT NULL")
    fun observeOpenItemsWithPlaceRef(): Flow<List<ItemEntity>>
}

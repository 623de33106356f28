/*
 * Room access to cached stores keyed by osmId: read all, read one by id, bulk upsert, and wipe.
 */
package ch.jalnoro.go2get.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import ch.jalnoro.go2get.data.db.entity.StoreEntity

@Dao
interface StoreDao {
    @Query("SELECT * FROM stores")
    suspend fun getAll(): List<StoreEntity>

    @Query("SELECT * FROM stores WHERE osmId = :osmId")
    suspend fun getById(osmId: String): StoreEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(stores: List<StoreEntity>)

    /**
     * Has no WHERE clause, so every store row is removed.
     */
    @Query("DELETE FROM stores")
    suspend fun clear()
}

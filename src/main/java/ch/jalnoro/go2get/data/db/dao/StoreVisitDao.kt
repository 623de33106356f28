/*
 * Reads every store_visit_state row at once and bulk-writes rows, replacing any existing row with
 * a matching primary key.
 */
package ch.jalnoro.go2get.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import ch.jalnoro.go2get.data.db.entity.StoreVisitEntity

@Dao
interface StoreVisitDao {

    @Query("SELECT * FROM store_visit_state")
    suspend fun getAll(): List<StoreVisitEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(visits: List<StoreVisitEntity>)
}

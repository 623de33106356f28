/*
 * Room access to the lists table: a live name-sorted stream, bulk replace-on-conflict upsert, and
 * a one-shot unordered read.
 */
package ch.jalnoro.go2get.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import ch.jalnoro.go2get.data.db.entity.ListEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ListDao {
    /**
     * Re-emits whenever the lists table changes.
     */
    @Query("SELECT * FROM lists ORDER BY name")
    fun observeLists(): Flow<List<ListEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(lists: List<ListEntity>)

    @Query("SELECT * FROM lists")
    suspend fun getLists(): List<ListEntity>
}

/*
 * Reads and writes sync_state rows; only the row keyed 'head' is read back as the last revision.
 */
package ch.jalnoro.go2get.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import ch.jalnoro.go2get.data.db.entity.SyncStateEntity

@Dao
interface SyncStateDao {

    /**
     * Null until a head row is written.
     */
    @Query("SELECT revision FROM sync_state WHERE `key` = 'head'")
    suspend fun getLastRevision(): Long?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun set(state: SyncStateEntity)
}

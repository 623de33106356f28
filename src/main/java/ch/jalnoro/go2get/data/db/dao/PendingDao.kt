package ch.jalnoro.go2get.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import ch.jalnoro.go2get.data.db.entity.PendingChangeEntity

@Dao
interface PendingDao {
    /**
     * REPLACE overwrites any row with the same primary key, including its queuedAt.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(change: PendingChangeEntity)

    /**
     * Returns null when nothing is queued for itemId. If several rows matched, only the first is
     * returned.
     */
    @Query("SELECT * FROM pending_changes WHERE itemId = :itemId")
    suspend fun getByItemId(itemId: String): PendingChangeEntity?

    @Query("SELECT * FROM pending_changes ORDER BY queuedAt ASC")
    suspend fun getAll(): List<PendingChangeEntity>

    /**
     * Dequeue only if the row still has the given queuedAt. If it was
     * re-stamped meanwhile, its queuedAt differs and the newer edit is kept.
     */
    @Query("DELETE FROM pending_changes WHERE itemId = :itemId AND queuedAt = :queuedAt")
    suspend fun deleteIfUnchanged(itemId: String, queuedAt: Long)
}

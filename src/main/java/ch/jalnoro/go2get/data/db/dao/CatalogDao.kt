package ch.jalnoro.go2get.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import ch.jalnoro.go2get.data.db.entity.CatalogEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface CatalogDao {
    /**
     * REPLACE deletes and reinserts on a name clash, so useCount and lastUsedAt are overwritten,
     * not merged.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(entries: List<CatalogEntity>)

    /**
     * Prefix matches, frequent entries first. An empty prefix returns the top
     * entries.
     *
     * SQLite LIKE ignores ASCII case by default, and a % or _ inside prefix acts as a wildcard.
     */
    @Query(
        "SELECT * FROM catalog " +
            "WHERE (:prefix = '' OR name LIKE :prefix || '%') " +
            "ORDER BY useCount DESC, lastUsedAt DESC LIMIT :limit",
    )
    suspend fun search(prefix: String, limit: Int): List<CatalogEntity>

    /** Live top entries: emits whenever the catalog changes. */
    @Query("SELECT * FROM catalog ORDER BY useCount DESC, lastUsedAt DESC LIMIT :limit")
    fun observeTop(limit: Int): Flow<List<CatalogEntity>>

    @Query("SELECT * FROM catalog")
    suspend fun getAll(): List<CatalogEntity>
}

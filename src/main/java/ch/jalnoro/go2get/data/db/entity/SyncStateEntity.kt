package ch.jalnoro.go2get.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * id defaults to 0, so rows built without an id share one key.
 */
@Entity(tableName = "sync_state")
data class SyncStateEntity(
    @PrimaryKey val id: Int = 0,
    val lastRevision: Long,
)

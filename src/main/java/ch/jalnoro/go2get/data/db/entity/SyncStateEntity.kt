package ch.jalnoro.go2get.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * key defaults to 'head', so rows built without a key share one row: the last revision pulled.
 */
@Entity(tableName = "sync_state")
data class SyncStateEntity(
    @PrimaryKey val key: String = "head",
    val revision: Long,
)

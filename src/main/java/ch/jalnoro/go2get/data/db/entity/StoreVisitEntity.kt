/*
 * Room row keeping, per store osmId, an inside flag and the last notification time, which may be
 * null.
 */
package ch.jalnoro.go2get.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "store_visit_state")
data class StoreVisitEntity(
    @PrimaryKey val osmId: String,
    val inside: Boolean,
    val lastNotifiedAt: Long?,
)

/*
 * Room row for one store keyed by osmId, with optional brand and category keys and coordinates.
 */
package ch.jalnoro.go2get.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "stores")
data class StoreEntity(
    @PrimaryKey val osmId: String,
    val brandKey: String?,
    val categoryKey: String?,
    val name: String,
    val lat: Double,
    val lon: Double,
)

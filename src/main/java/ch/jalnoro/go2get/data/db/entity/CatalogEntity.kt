/*
 * Catalog row keyed by item name, ranked by useCount then lastUsedAt.
 */
package ch.jalnoro.go2get.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "catalog")
data class CatalogEntity(
    @PrimaryKey val name: String,
    val placeRef: String?,
    val useCount: Int,
    val lastUsedAt: String,
)

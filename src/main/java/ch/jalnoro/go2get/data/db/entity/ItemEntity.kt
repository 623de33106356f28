/*
 * One item row per id; deleted marks a soft delete that the item queries filter out, and status
 * holds an ItemStatus string.
 */
package ch.jalnoro.go2get.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "items")
data class ItemEntity(
    @PrimaryKey val id: String,
    val listId: String,
    val name: String,
    val status: String,
    val quantity: String?,
    val note: String?,
    val placeRef: String?,
    val createdBy: String?,
    val createdAt: String,
    val checkedBy: String?,
    val checkedAt: String?,
    val updatedAt: String,
    val deleted: Boolean,
    val revision: Long,
)

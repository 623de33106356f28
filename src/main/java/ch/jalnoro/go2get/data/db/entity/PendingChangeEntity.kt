/*
 * Room row for one queued list-item change, at most one per item and list through the composite
 * key; deleted marks a removal.
 */
package ch.jalnoro.go2get.data.db.entity

import androidx.room.Entity

@Entity(tableName = "pending_changes", primaryKeys = ["itemId", "listId"])
data class PendingChangeEntity(
    val itemId: String,
    val listId: String,
    val name: String,
    val status: String,
    val quantity: String?,
    val note: String?,
    val placeRef: String?,
    val updatedAt: String,
    val deleted: Boolean,
    val queuedAt: Long,
)

/*
 * Describes one list item as a kotlinx-serializable record, holding its status and timestamps as
 * strings and a numeric revision.
 */
package ch.jalnoro.go2get.data.net.dto

import kotlinx.serialization.Serializable

/**
 * When decoding, every field with a default may be missing, but id, listId, name, status,
 * createdAt, updatedAt and revision must be present.
 */
@Serializable
data class ItemDto(
    val id: String,
    val listId: String,
    val name: String,
    val status: String,
    val quantity: String? = null,
    val note: String? = null,
    val placeRef: String? = null,
    val createdBy: String? = null,
    val createdAt: String,
    val checkedBy: String? = null,
    val checkedAt: String? = null,
    val updatedAt: String,
    val deleted: Boolean = false,
    val revision: Long,
)

/*
 * Serializable record of one list item for upload; status and timestamp are kept as strings, and
 * optional fields default to null.
 */
package ch.jalnoro.go2get.data.net.dto

import kotlinx.serialization.Serializable

@Serializable
data class ItemUploadDto(
    val id: String,
    val listId: String,
    val name: String,
    val status: String,
    val quantity: String? = null,
    val note: String? = null,
    val placeRef: String? = null,
    val updatedAt: String,
    val deleted: Boolean = false,
)

/*
 * Serializable list record holding an id, a name and member ids.
 */
package ch.jalnoro.go2get.data.net.dto

import kotlinx.serialization.Serializable

@Serializable
data class ListDto(
    val id: String,
    val name: String,
    val memberIds: List<String> = emptyList()
)

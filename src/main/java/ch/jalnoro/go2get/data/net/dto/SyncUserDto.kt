/*
 * Serializable user summary holding only an id and a display name.
 */
package ch.jalnoro.go2get.data.net.dto

import kotlinx.serialization.Serializable

@Serializable
data class SyncUserDto(
    val id: String,
    val displayName: String,
)

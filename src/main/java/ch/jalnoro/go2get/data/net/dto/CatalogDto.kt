/*
 * Serializable data holding a name, optional placeRef, use count and lastUsedAt string.
 */
package ch.jalnoro.go2get.data.net.dto

import kotlinx.serialization.Serializable

/**
 * Missing placeRef and useCount decode to null and 0, but name and lastUsedAt are required.
 */
@Serializable
data class CatalogDto(
    val name: String,
    val placeRef: String? = null,
    val useCount: Int = 0,
    val lastUsedAt: String,
)

/*
 * Kotlinx-serializable store record with lat/lon coordinates; an absent brandKey or categoryKey
 * decodes as null, and all other fields are required.
 */
package ch.jalnoro.go2get.data.net.dto

import kotlinx.serialization.Serializable

@Serializable
data class StoreDto(
    val osmId: String,
    val brandKey: String? = null,
    val categoryKey: String? = null,
    val name: String,
    val lat: Double,
    val lon: Double
)

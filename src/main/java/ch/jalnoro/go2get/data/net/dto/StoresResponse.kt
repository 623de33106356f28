/*
 * Decodes a stores payload; an absent stores field yields an empty list.
 */
package ch.jalnoro.go2get.data.net.dto

import kotlinx.serialization.Serializable

@Serializable
data class StoresResponse(
    val stores: List<StoreDto> = emptyList()
)

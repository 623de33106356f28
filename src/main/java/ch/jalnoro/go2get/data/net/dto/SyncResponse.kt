/*
 * Decoded sync payload; revision must be present, while absent lists, items, catalog or users
 * fields default to empty lists.
 */
package ch.jalnoro.go2get.data.net.dto

import kotlinx.serialization.Serializable

@Serializable
data class SyncResponse(
    val revision: Long,
    val lists: List<ListDto> = emptyList(),
    val items: List<ItemDto> = emptyList(),
    val catalog: List<CatalogDto> = emptyList(),
    val users: List<SyncUserDto> = emptyList()
)

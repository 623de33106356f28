/*
 * Immutable state for the store-mode screen: the store's name and address, its items, and the ids
 * checked this session. The defaults give an empty screen with category OTHER and no user.
 */
package ch.jalnoro.go2get.ui.store

import ch.jalnoro.go2get.data.db.entity.ItemEntity
import ch.jalnoro.go2get.domain.categories.PlaceCategory
import ch.jalnoro.go2get.ui.home.HomeTabs

data class StoreModeUiState(
    val storeName: String = "",
    val address: String? = null,
    val items: List<ItemEntity> = emptyList(),
    val checkedInSession: Set<String> = emptySet(),
    val done: Boolean = false,
    val storeUnavailable: Boolean = false,
    val category: PlaceCategory = PlaceCategory.OTHER,
    val tabs: HomeTabs = HomeTabs(null, null),
    val userNames: Map<String, String> = emptyMap(),
    val currentUserId: String? = null,
)

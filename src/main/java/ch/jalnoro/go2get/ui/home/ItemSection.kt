/*
 * One category's items, as groupOpenItems builds them, keeping their original order.
 */
package ch.jalnoro.go2get.ui.home

import ch.jalnoro.go2get.data.db.entity.ItemEntity
import ch.jalnoro.go2get.domain.categories.PlaceCategory

data class ItemSection(
    val category: PlaceCategory,
    val items: List<ItemEntity>,
)

package ch.jalnoro.go2get.ui.home

import ch.jalnoro.go2get.data.db.entity.ItemEntity
import ch.jalnoro.go2get.domain.categories.CategoryResolver
import ch.jalnoro.go2get.domain.categories.PlaceCategory

/**
 * Nothing here ties flat to the section count, so a flat result may still hold several sections.
 */
data class GroupedOpenItems(
    val sections: List<ItemSection>,
    val flat: Boolean,
)

/**
 * Groups open items into sections by [CategoryResolver] with the user's [overrides], in
 * [PlaceCategory] order; items keep their order within a section. A single section is flat.
 */
fun groupOpenItems(items: List<ItemEntity>, overrides: Map<String, PlaceCategory>): GroupedOpenItems {
    val sections = items
        .groupBy { CategoryResolver.resolve(it.placeRef, overrides) }
        .toSortedMap()
        .map { (category, sectionItems) -> ItemSection(category, sectionItems) }
    return GroupedOpenItems(sections, flat = sections.size <= 1)
}

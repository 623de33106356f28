package ch.jalnoro.go2get.service

import ch.jalnoro.go2get.data.db.entity.ItemEntity

/**
 * A group of additions that another member of a *shared* list made.
 *
 * @param items the new foreign items
 * @param listName display name of the shared list
 * @param actorName display name of the member who added them
 */
data class SharedAdditionGroup(
    val items: List<ItemEntity>,
    val listName: String,
    val actorName: String,
)

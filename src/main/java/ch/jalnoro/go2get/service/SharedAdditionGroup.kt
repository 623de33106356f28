package ch.jalnoro.go2get.service

import ch.jalnoro.go2get.data.db.entity.ItemEntity
import ch.jalnoro.go2get.data.db.entity.ListEntity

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

/**
 * Groups [additions] by list and by the member who added them. Items of lists not in [lists] are
 * left out; a member missing from [displayNames] is named "Someone".
 */
internal fun groupForeignAdditions(
    additions: List<ItemEntity>,
    lists: List<ListEntity>,
    displayNames: Map<String, String>,
): List<SharedAdditionGroup> {
    val listNames = lists.associate { it.id to it.name }
    return additions
        .groupBy { it.listId to it.createdBy }
        .mapNotNull { (key, items) ->
            val listName = listNames[key.first] ?: return@mapNotNull null
            SharedAdditionGroup(items, listName, displayNames[key.second] ?: "Someone")
        }
}

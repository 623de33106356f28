package ch.jalnoro.go2get.ui.lists

import ch.jalnoro.go2get.data.db.entity.ItemEntity
import ch.jalnoro.go2get.data.db.entity.ListEntity
import ch.jalnoro.go2get.domain.categories.PlaceCategory
import ch.jalnoro.go2get.ui.home.DayStats
import ch.jalnoro.go2get.ui.home.GroupedOpenItems
import ch.jalnoro.go2get.ui.home.HomeTabs

/**
 * Every field has a default, so ListsUiState() is the empty state before any list or item loads:
 * no selected list, checked items collapsed, sync idle, and no detail sheet, undo prompt or
 * celebration showing.
 */
data class ListsUiState(
    val lists: List<ListEntity> = emptyList(),
    val tabs: HomeTabs = HomeTabs(null, null),
    val selectedListId: String? = null,
    val openItems: List<ItemEntity> = emptyList(),
    val grouped: GroupedOpenItems = GroupedOpenItems(
        emptyList(),
        true,
    ),
    val collapsedCategories: Set<PlaceCategory> = emptySet(),
    val categoryOverrides: Map<String, PlaceCategory> = emptyMap(),
    val checkedItems: List<ItemEntity> = emptyList(),
    val checkedExpanded: Boolean = false,
    val syncing: Boolean = false,
    /** Item whose detail sheet is shown, or null. */
    val detailItemId: String? = null,
    /** Pending undoable deletion batch, or null. */
    val undo: UndoAction? = null,
    /** Map of user id to display name. */
    val userNames: Map<String, String> = emptyMap(),
    /** The signed-in user id, or null. */
    val currentUserId: String? = null,
    /** Most recent celebration stats; null = not shown. */
    val celebration: DayStats? = null,
)

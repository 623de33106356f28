package ch.jalnoro.go2get.widget

import android.content.Context
import androidx.glance.action.ActionParameters
import ch.jalnoro.go2get.data.db.entity.ItemEntity
import ch.jalnoro.go2get.data.db.entity.ListEntity
import ch.jalnoro.go2get.domain.categories.PlaceCategory
import ch.jalnoro.go2get.ui.home.groupOpenItems
import ch.jalnoro.go2get.ui.home.splitTabs
import dagger.hilt.android.EntryPointAccessors

/** ActionParameters key for the item id carried by the check-off action. */
internal val ITEM_ID_KEY = ActionParameters.Key<String>("item_id")

/**
 * List the widget targets: the list with [lastListId], falling back to the
 * Shared tab when it isn't found.
 *
 * Null or stale ids fall back as well, so a deleted list never leaves the
 * widget bound to nothing.
 */
fun widgetTargetList(lists: List<ListEntity>, lastListId: String?): ListEntity =
  lists.firstOrNull { it.id == lastListId } ?: splitTabs(lists).shared

/**
 * Summary text: "N open · K at supermarket". Grouping goes through
 * [groupOpenItems], including per-list category overrides.
 */
internal fun summaryText(
  openItems: List<ItemEntity>,
  overrides: Map<String, PlaceCategory>
): String {
  // Only the SUPERMARKET section is counted, and a missing section yields 0. With 5 open items, 2
  // of them grouped under SUPERMARKET, the result is "5 open · 2 at supermarket".
  val atSupermarket = groupOpenItems(openItems, overrides)
    .sections
    .firstOrNull { it.category == PlaceCategory.SUPERMARKET }
    ?.items
    ?.size ?: 0
  // The first figure counts every open item passed in, whatever its category.
  return "${openItems.size} open · $atSupermarket at supermarket"
}

/** Hilt [WidgetEntryPoint] resolved from application context inside a Glance action. */
internal fun Context.widgetEntryPoint(): WidgetEntryPoint =
  EntryPointAccessors.fromApplication(applicationContext, WidgetEntryPoint::class.java)

/*
 * Draws the lazy-list row for the item at index i. It reads the category, the session check state
 * and the tab badge from the current UI state on each call. The row's check action calls the view
 * model with that item's id.
 */
package ch.jalnoro.go2get.ui.store

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import ch.jalnoro.go2get.data.db.entity.ItemEntity

private class StoreModeItemContent(
    private val items: List<ItemEntity>,
    private val viewModel: StoreModeViewModel,
    private val stateDelegate: State<StoreModeUiState>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, i: Int) {
        val item = items[i]
        val category = stateDelegate.value.category
        // An item counts as checked only if its id was checked during this session.
        val isChecked = stateDelegate.value.checkedInSession.contains(item.id)
        val badge = listBadge(item, stateDelegate.value.tabs)
        StoreModeItemRow(
            entity = item,
            category = category,
            checked = isChecked,
            badge = badge,
            onCheck = { viewModel.check(item.id) },
        )
    }
}

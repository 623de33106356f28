package ch.jalnoro.go2get.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ch.jalnoro.go2get.domain.categories.CategoryResolver
import ch.jalnoro.go2get.domain.categories.PlaceCategory
import ch.jalnoro.go2get.ui.lists.ItemRow
import ch.jalnoro.go2get.ui.lists.ListsUiState
import ch.jalnoro.go2get.ui.theme.Go2GetTypography

/**
 * Renders the active list sections plus the checked "DONE · N" expandable tail.
 *
 * The internal `ListHeader` is parameterized (title + expanded + onClick) so
 * the same composable renders both per-category headers (with
 * [ListsUiState.collapsedCategories] overlay) and the checked-section header
 * (with [ListsUiState.checkedExpanded]).
 *
 * In flat-list mode (when [ListsUiState.grouped].flat is true) the per-category
 * headers are omitted — items render flat at the section level. The checked
 * subsection (DONE · N) is always rendered when non-empty regardless of flat
 * mode.
 */
@Composable
fun ListContent(
    state: ListsUiState,
    onToggleChecked: (String, Boolean) -> Unit,
    onOpenDetail: (String) -> Unit,
    onDelete: (String) -> Unit,
    onToggleSection: (PlaceCategory) -> Unit,
    onToggleCheckedSection: () -> Unit,
    modifier: Modifier = Modifier,
) {
    LazyColumn(modifier = modifier) {
        // This checks only sections, so the hint can appear above a non-empty DONE tail.
        if (state.grouped.sections.isEmpty()) {
            item(key = "empty-moment") {
                Text(
                    "Nothing to get yet – capture a moment to start.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(16.dp),
                )
            }
        }
        for (s in state.grouped.sections) {
            if (!state.grouped.flat) {
                // The "header-" prefix keeps header keys apart from item ids. Each category may
                // own only one section, or the keys collide.
                item(key = "header-${s.category.name}") {
                    ListHeader(
                        title = "${s.category.emoji} ${s.category.label.uppercase()} · ${s.items.size}",
                        expanded = s.category !in state.collapsedCategories,
                        onClick = { onToggleSection(s.category) },
                    )
                }
            }
            // Hide items when this category is collapsed (only applies in
            // grouped mode; flat mode ignores collapsedCategories).
            if (!state.grouped.flat && s.category in state.collapsedCategories) continue
            // Keys are entity ids and share one LazyColumn with the checked rows, so an id must
            // not appear in two sections or in both a section and checkedItems. Compose rejects
            // duplicate keys.
            items(s.items, key = { it.id }) { entity ->
                ItemRow(
                    item = entity,
                    category = s.category,
                    onToggleChecked = { checked -> onToggleChecked(entity.id, checked) },
                    onOpenDetail = { onOpenDetail(entity.id) },
                    onDelete = { onDelete(entity.id) },
                )
            }
        }
        if (state.checkedItems.isNotEmpty()) {
            item(key = "done-header") {
                ListHeader(
                    title = "✓ DONE · ${state.checkedItems.size}",
                    expanded = state.checkedExpanded,
                    onClick = onToggleCheckedSection,
                )
            }
            // The DONE header always shows once anything is checked. Only its rows depend on
            // checkedExpanded.
            if (state.checkedExpanded) {
                // Open and checked rows come from two queries, so a row that is being checked can
                // briefly stand in both lists; the prefix keeps the keys apart.
                items(state.checkedItems, key = { "done-${it.id}" }) { entity ->
                    val placeCategory = CategoryResolver.resolve(entity.placeRef, state.categoryOverrides)
                    ItemRow(
                        item = entity,
                        category = placeCategory,
                        onToggleChecked = { checked -> onToggleChecked(entity.id, checked) },
                        onOpenDetail = { onOpenDetail(entity.id) },
                        onDelete = { onDelete(entity.id) },
                        attribution = attributionFor(entity, state.userNames, state.currentUserId),
                    )
                }
            }
        }
    }
}

/**
 * `"by {name} ✓"` when [item] was checked by someone other than the viewer
 * AND the lookup in [userNames] succeeds. `null` otherwise — items checked by
 * the viewer themselves and items whose checker has no resolved name stay
 * unbadged.
 */
internal fun attributionFor(
    item: ch.jalnoro.go2get.data.db.entity.ItemEntity,
    userNames: Map<String, String>,
    currentUserId: String?,
): String? {
    // A null currentUserId matches no checker, so every resolvable checker gets a badge. For
    // example, checkedBy "u2" with viewer "u1" and userNames mapping "u2" to N gives "by N ✓".
    val by = item.checkedBy ?: return null
    if (by == currentUserId) return null
    val name = userNames[by] ?: return null
    return "by $name ✓"
}

@Composable
private fun ListHeader(title: String, expanded: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(title, style = Go2GetTypography.sectionLabel)
        // The title text already labels the row, so the arrow has no description of its own.
        Icon(
            if (expanded) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
            contentDescription = null,
        )
    }
}

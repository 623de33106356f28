/*
 * Shows one shopping item in a modal bottom sheet so it can be edited. Every field is read from
 * the view model's state flow, and every edit goes straight back through a view model callback.
 * The caller passes the item id, the own/shared tabs and the category overrides. The shop category
 * is worked out from the item's place ref plus those overrides, and it feeds both the emoji tile
 * and the shop line. Loading is keyed on the item id, and only a user dismissal asks the view
 * model to save.
 */
package ch.jalnoro.go2get.ui.lists

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ch.jalnoro.go2get.data.prefs.PlaceKeys
import ch.jalnoro.go2get.domain.categories.CategoryResolver
import ch.jalnoro.go2get.domain.categories.PlaceCategory
import ch.jalnoro.go2get.domain.emoji.ItemEmoji
import ch.jalnoro.go2get.ui.home.HomeTabs
import ch.jalnoro.go2get.ui.theme.Go2GetTypography

/**
 * Item detail bottom sheet. Loads the item on open and saves through the view model when
 * the sheet is dismissed.
 *
 * Layout: emoji tile + underlined name edit, side-by-side quantity/note fields, shop
 * category line + per-item place summary, own/shared promotion row, and a footer with
 * Delete and the "saves automatically" hint.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun ItemDetailSheet(
    itemId: String,
    tabs: HomeTabs,
    categoryOverrides: Map<String, PlaceCategory>,
    onDismiss: () -> Unit,
    onDelete: () -> Unit,
    viewModel: ItemDetailViewModel = hiltViewModel(),
) {
    // The composable recomposes on each new state, and collection pauses while the lifecycle is
    // below STARTED.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // The effect is keyed on itemId, so it loads once per id. A recomposition with the same id
    // does not reload, which keeps edits already in state. A new id cancels the running effect and
    // loads again.
    LaunchedEffect(itemId) { viewModel.load(itemId) }

    // This is recomputed on every recomposition, so a changed placeRef or a new overrides map
    // updates the emoji tile and the shop line together.
    val category = CategoryResolver.resolve(state.placeRef, categoryOverrides)

    // This runs when the user dismisses the sheet. saveOnDismiss is requested first, while the
    // sheet is still composed, and only then is the caller told to close it.
    ModalBottomSheet(onDismissRequest = { viewModel.saveOnDismiss(); onDismiss() }) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Emoji tile + underlined, tappable-to-edit name.
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The emoji comes from the current name and category, so it can change with each
                // keystroke.
                EmojiTile(emoji = ItemEmoji.forName(state.name, category))
                // weight(1f) gives the field all the row width left after the 56dp tile.
                UnderlinedNameField(
                    name = state.name,
                    onNameChange = viewModel::onNameChange,
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = 16.dp),
                )
            }

            // Side-by-side Quantity | Note fields.
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Quantity is plain text in state. Nothing is parsed here, and any input is passed
                // through as typed.
                OutlinedTextField(
                    value = state.quantity,
                    onValueChange = viewModel::onQuantityChange,
                    modifier = Modifier.weight(1f),
                    label = { Text("Quantity") },
                    singleLine = true,
                )
                // Both fields have weight 1f, so they split the row equally after the 12dp gap.
                OutlinedTextField(
                    value = state.note,
                    onValueChange = viewModel::onNoteChange,
                    modifier = Modifier.weight(1f),
                    label = { Text("Note") },
                    singleLine = true,
                )
            }

            // "SHOP — puts it in: <emoji> <label>" + the per-item place summary line.
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    text = "SHOP — puts it in: ${category.emoji} ${category.label}",
                    style = Go2GetTypography.sectionLabel,
                )
                // Comparing with true means a null placeRef hides this line. Only refs starting
                // with "poi:" show the place query.
                if (state.placeRef?.startsWith("poi:") == true) {
                    Text(
                        text = "Pinned to a specific place: ${state.placeQuery}",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // Whether a chip is selected comes only from state.placeMode, so the two chips act
                // as a mode switch and at most one is selected. Clicking a chip only asks the view
                // model for the mode, so the chips change only when the state does.
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    FilterChip(
                        selected = state.placeMode == ItemDetailUiState.PlaceMode.SET_FOR_ME,
                        onClick = { viewModel.setPlaceMode(ItemDetailUiState.PlaceMode.SET_FOR_ME) },
                        label = { Text("SET FOR ME") },
                    )
                    FilterChip(
                        selected = state.placeMode == ItemDetailUiState.PlaceMode.PICK_A_PLACE,
                        onClick = { viewModel.setPlaceMode(ItemDetailUiState.PlaceMode.PICK_A_PLACE) },
                        label = { Text("PICK A PLACE") },
                    )
                }
                // While picking, the known place keys; the one matching the item's place is selected.
                if (state.placeMode == ItemDetailUiState.PlaceMode.PICK_A_PLACE) {
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // There is one chip per key in PlaceKeys.ALL. A chip is selected when
                        // placeRef equals that key's ref, so a placeRef matching no key's ref, or
                        // a null one, leaves every chip unselected.
                        PlaceKeys.ALL.forEach { key ->
                            FilterChip(
                                selected = state.placeRef == PlaceKeys.placeRefFor(key),
                                onClick = { viewModel.selectPlaceKey(key) },
                                label = { Text(PlaceKeys.label(key)) },
                            )
                        }
                    }
                }
            }

            // Promotion row: move the item to the own or the shared list.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // With no own list, the chip is disabled and unselected, and the let in onClick
                // skips the move. Otherwise it is selected when the item's listId equals the own
                // list's id. Its label text is fixed apart from that null check.
                FilterChip(
                    selected = tabs.own != null && state.listId == tabs.own.id,
                    onClick = { tabs.own?.let { viewModel.moveToList(it.id) } },
                    label = {
                        Text(
                            if (tabs.own != null) "OWN owns [one] · ☕ Coffee" else "OWN — (auto-created on sync)",
                        )
                    },
                    enabled = tabs.own != null,
                )
                // This mirrors the own chip for the shared list: disabled without tabs.shared,
                // selected on a matching listId.
                FilterChip(
                    selected = tabs.shared != null && state.listId == tabs.shared.id,
                    onClick = { tabs.shared?.let { viewModel.moveToList(it.id) } },
                    label = {
                        Text(
                            if (tabs.shared != null) "SHARED owns [everyone] · 🫙 Groceries" else "SHARED — (join a group)",
                        )
                    },
                    enabled = tabs.shared != null,
                )
            }

            // Footer: Delete + the "saves automatically" hint.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp, bottom = 24.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Delete reports to the caller and then closes the sheet. This path does not call
                // viewModel.saveOnDismiss.
                TextButton(onClick = { onDelete(); onDismiss() }) {
                    Text("DELETE ITEM")
                }
                Text(
                    text = "saves automatically",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}



/** 56x56 rounded emoji tile (16dp corners). */
@Composable
private fun EmojiTile(emoji: String, modifier: Modifier = Modifier) {
    // Modifier order matters here. size fixes the box at 56dp, and clip comes before background so
    // the fill is painted with the rounded 16dp corners.
    Box(
        modifier = modifier
            .size(56.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(MaterialTheme.colorScheme.secondaryContainer),
        contentAlignment = Alignment.Center,
    ) {
        // Box centres the emoji with contentAlignment.
        Text(text = emoji, fontSize = 28.sp)
    }
}

/**
 * The item name as an editable single-line text field, with a 2dp outline-coloured
 * underline drawn along its bottom edge.
 */
@Composable
private fun UnderlinedNameField(
    name: String,
    onNameChange: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The colour is read here in composable scope because the drawBehind lambda runs in a
    // DrawScope, where MaterialTheme cannot be read.
    val outline = MaterialTheme.colorScheme.outline
    // BasicTextField adds no decoration or theme colour, so the text colour comes from the copied
    // style and the cursor colour from cursorBrush.
    BasicTextField(
        value = name,
        onValueChange = onNameChange,
        modifier = modifier
            .drawBehind {
                // Because padding(bottom = 6.dp) comes after drawBehind, size includes that
                // padding. The line is therefore drawn 6dp below the text, at the very bottom
                // edge, and the 2dp stroke is centred on that edge.
                val y = size.height
                drawLine(
                    color = outline,
                    start = Offset(0f, y),
                    end = Offset(size.width, y),
                    strokeWidth = 2.dp.toPx(),
                )
            }
            .padding(bottom = 6.dp),
        textStyle = Go2GetTypography.displayTitle.copy(
            color = MaterialTheme.colorScheme.onSurface,
        ),
        singleLine = true,
        cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
    )
}

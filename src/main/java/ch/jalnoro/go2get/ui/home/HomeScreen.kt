/*
 * Builds the home screen from list and item-detail state held in ListsViewModel and
 * ItemDetailViewModel, and passes every user action back to ListsViewModel methods by reference.
 * splitTabs picks which of the user's lists fill the two bottom tabs. HomeScreen renders those
 * tabs in a Scaffold with a settings action, a quick-add button docked over the tab bar, an update
 * banner above the list, a celebration overlay and an item detail sheet. A single
 * SnackbarHostState is shared by the undo prompt and the detail error messages.
 */
package ch.jalnoro.go2get.ui.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import ch.jalnoro.go2get.data.db.entity.ListEntity
import ch.jalnoro.go2get.ui.lists.ItemDetailSheet
import ch.jalnoro.go2get.ui.lists.ItemDetailViewModel
import ch.jalnoro.go2get.ui.lists.ListsViewModel
import ch.jalnoro.go2get.ui.lists.undoMessage
import ch.jalnoro.go2get.ui.update.UpdateBanner
import ch.jalnoro.go2get.ui.update.UpdateViewModel

/**
 * Own tab gets a list without a shared member list, shared tab gets the one list whose memberIds
 * holds a comma. For example [A("u1,u2"), B("u1")] gives own B and shared A, even though A comes
 * first.
 */
fun splitTabs(lists: List<ListEntity>): HomeTabs {
    // With no lists both tabs are null. With one list it always becomes the own tab, even if it
    // has several members.
    if (lists.size <= 1) return HomeTabs(lists.firstOrNull(), null)
    // Prefer the single shared (multi-member) list as the second tab even out of order.
    val sharedCandidate = lists.filter { ',' in it.memberIds }.singleOrNull()
    return if (sharedCandidate != null) {
        // The own tab is the first list whose id differs from the shared one.
        HomeTabs(lists.first { it.id != sharedCandidate.id }, sharedCandidate)
    } else {
        // Without a single shared candidate, the first two lists fill the tabs in their given
        // order, and any further lists get no tab.
        HomeTabs(lists[0], lists[1])
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(
    onOpenSettings: () -> Unit,
    onOpenQuickAdd: () -> Unit,
    reminderStoreId: String? = null,
    onOpenStore: (String) -> Unit = {},
    viewModel: ListsViewModel = hiltViewModel(),
    updateViewModel: UpdateViewModel = hiltViewModel(),
    itemDetailViewModel: ItemDetailViewModel = hiltViewModel(),
) {
    // Both flows are collected only while the lifecycle is at least STARTED, and each new value
    // recomposes the screen.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val detailState by itemDetailViewModel.state.collectAsStateWithLifecycle()
    // remember keeps one host across recompositions, so the undo prompt and detail errors share
    // the same snackbar slot.
    val snackbar = remember { SnackbarHostState() }
    val tabs = state.tabs

    // Opens the reminded store, if any.
    LaunchedEffect(reminderStoreId) { if (reminderStoreId != null) onOpenStore(reminderStoreId) }

    // Undoable snackbar for the last destructive action.
    LaunchedEffect(state.undo) {
        // A new undo value restarts this effect and cancels a pending showSnackbar. The replaced
        // action then gets neither undoDelete nor dismissUndo from here. A null undo shows
        // nothing.
        val action = state.undo ?: return@LaunchedEffect
        // The message wording depends on how many items the action removed.
        val result = snackbar.showSnackbar(
            message = undoMessage(action.itemIds.size),
            actionLabel = "Undo",
            duration = SnackbarDuration.Long,
        )
        // showSnackbar suspends until the action is tapped or the snackbar expires, so
        // exactly one of these two branches runs per shown action.
        if (result == SnackbarResult.ActionPerformed) viewModel.undoDelete(action)
        else viewModel.dismissUndo(action)
    }

    // Keyed on the error value, so a repeat of the same error string does not show again until it
    // changes. A null error shows nothing.
    LaunchedEffect(detailState.error) {
        detailState.error?.let { snackbar.showSnackbar(it) }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text("Go2Get")
                },
                actions = {
                    IconButton(onClick = onOpenSettings) {
                        Icon(Icons.Default.Settings, contentDescription = "Settings")
                    }
                },
            )
        },
        // Tab bar with the quick-add button docked at its top center.
        bottomBar = {
            Box(Modifier.fillMaxWidth()) {
                // Three slots: own list, an inert spacer and the shared list.
                NavigationBar {
                    // With no own list the tap does nothing and the label falls back to a fixed
                    // text.
                    NavigationBarItem(
                        selected = state.selectedListId == tabs.own?.id,
                        onClick = { tabs.own?.let { viewModel.selectList(it.id) } },
                        icon = { Icon(Icons.Default.Person, contentDescription = null) },
                        label = { Text(tabs.own?.name ?: "My list") },
                    )
                    // Empty center slot makes room for the docked FAB.
                    NavigationBarItem(
                        selected = false,
                        onClick = {},
                        enabled = false,
                        icon = { Spacer(Modifier.size(24.dp)) },
                        label = { Text("") },
                    )
                    // The null check keeps this tab unselected when there is no shared list.
                    // Tapping it then does nothing.
                    NavigationBarItem(
                        selected = tabs.shared != null && state.selectedListId == tabs.shared.id,
                        onClick = {
                            tabs.shared?.let { viewModel.selectList(it.id) }
                        },
                        icon = { Icon(Icons.Default.People, contentDescription = null) },
                        label = { Text(tabs.shared?.name ?: "Shared list") },
                    )
                }
                // FAB pinned to the bar's top center, shifted up by half its size.
                FloatingActionButton(
                    onClick = onOpenQuickAdd,
                    modifier = Modifier.align(Alignment.TopCenter).offset(y = (-28).dp),
                    shape = CircleShape,
                    containerColor = MaterialTheme.colorScheme.primary,
                ) { Icon(Icons.Default.ShoppingCart, contentDescription = "Add to your list") }
            }
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // The banner takes its natural height, and weight(1f) gives the list all the remaining
            // height.
            Column(Modifier.fillMaxSize()) {
                // Banner actions go straight to the update view model and do not touch list state.
                UpdateBanner(
                    state = updateViewModel.state.collectAsStateWithLifecycle().value,
                    onCheck = updateViewModel::checkNow,
                    onInstall = updateViewModel::startDownload,
                    onDismiss = updateViewModel::dismiss,
                )
                ListContent(
                    state = state,
                    onToggleChecked = viewModel::toggleChecked,
                    onOpenDetail = viewModel::openDetail,
                    onDelete = viewModel::deleteItem,
                    onToggleSection = viewModel::toggleSection,
                    onToggleCheckedSection = viewModel::toggleCheckedSection,
                    modifier = Modifier.fillMaxWidth().weight(1f),
                )
            }
            // Drawn after the Column in the same Box, so the celebration sits on top of the list
            // until dismissCelebration clears it.
            state.celebration?.let {
                CelebrationMoment(
                    stats = it,
                    otherUserName = otherUserName(state.userNames, state.currentUserId),
                    onDismiss = viewModel::dismissCelebration,
                )
            }
        }
    }

    // The sheet sits outside the Scaffold and shows whenever an item id is set. Closing it goes
    // through closeDetail, and delete uses the captured itemId.
    state.detailItemId?.let { itemId ->
        ItemDetailSheet(
            itemId = itemId,
            tabs = tabs,
            categoryOverrides = state.categoryOverrides,
            onDismiss = viewModel::closeDetail,
            onDelete = { viewModel.deleteItem(itemId) },
            viewModel = itemDetailViewModel,
        )
    }
}

package ch.jalnoro.go2get.ui.lists

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ch.jalnoro.go2get.data.db.entity.ItemEntity
import ch.jalnoro.go2get.data.net.TokenStore
import ch.jalnoro.go2get.data.prefs.SettingsStore
import ch.jalnoro.go2get.data.repo.ListsRepository
import ch.jalnoro.go2get.domain.categories.PlaceCategory
import ch.jalnoro.go2get.sync.SyncCoordinator
import ch.jalnoro.go2get.ui.home.dayStats
import ch.jalnoro.go2get.ui.home.groupOpenItems
import ch.jalnoro.go2get.ui.home.splitTabs
import ch.jalnoro.go2get.util.TimeProvider
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update

@HiltViewModel
class ListsViewModel @Inject constructor(
    private val repository: ListsRepository,
    private val settings: SettingsStore,
    private val syncCoordinator: SyncCoordinator,
    tokenStore: TokenStore,
    private val time: TimeProvider,
) : ViewModel() {

    // The list whose open set the celebration detection currently tracks, and whether
    // that open set was non-empty last time (null until the first emission for the list).
    private var celebrationBaselineListId: String? = null
    private var wasOpenNonEmpty: Boolean? = null

    // The current user id is read up front so the initial state already carries it.
    private val _state = MutableStateFlow(ListsUiState(currentUserId = tokenStore.userId))
    val state: StateFlow<ListsUiState> = _state

    /**
     * This stays null until the first non-empty lists emission, and the downstream flows wait on
     * filterNotNull until then.
     */
    private val selectedListId = MutableStateFlow<String?>(null)

    // Lists whose open set just drained; conflated, so only the latest pending edge is kept.
    private val celebrationEdges = Channel<String>(Channel.CONFLATED)

    init {
        repository.observeLists().onEach { lists ->
            _state.update { it.copy(lists = lists, tabs = splitTabs(lists)) }
            // Pick the saved list when it still exists, otherwise the first list.
            if (selectedListId.value == null && lists.isNotEmpty()) {
                val saved = settings.current().lastListId
                // A null or stale saved id falls back to the first list.
                val pick = lists.firstOrNull { it.id == saved }?.id ?: lists.first().id
                selectedListId.value = pick
                _state.update { it.copy(selectedListId = pick) }
            }
        }.launchIn(viewModelScope)

        // Open items of the selected list, grouped by category using the user's overrides.
        combine(
            selectedListId
                .filterNotNull()
                .flatMapLatest { listId ->
                    repository.observeOpenItems(listId).map { listId to it }
                },
            settings.settings.map { it.categoryOverrides }.distinctUntilChanged(),
        ) { listAndOpen, overrides -> listAndOpen to overrides }
            .onEach { (listAndOpen, overrides) ->
                val (listId, open) = listAndOpen
                _state.update {
                    it.copy(
                        openItems = open,
                        grouped = groupOpenItems(open, overrides),
                        categoryOverrides = overrides,
                    )
                }
                // Detection runs after the state update, so a celebration always follows a state
                // that already shows the emptied list.
                detectCelebrationEdge(listId, open)
            }
            .launchIn(viewModelScope)

        // Recently checked items of the selected list.
        selectedListId
            .filterNotNull()
            .flatMapLatest { repository.observeRecentlyChecked(it) }
            .onEach { checked -> _state.update { it.copy(checkedItems = checked) } }
            .launchIn(viewModelScope)

        // Sync status.
        syncCoordinator.isSyncing
            .onEach { syncing -> _state.update { it.copy(syncing = syncing) } }
            .launchIn(viewModelScope)

        // Display names of collaborators.
        settings.settings.map { it.userDisplayNames }.distinctUntilChanged()
            .onEach { names -> _state.update { it.copy(userNames = names) } }
            .launchIn(viewModelScope)

        viewModelScope.launch {
            // collectLatest cancels a celebration still in progress when a newer edge arrives, so
            // only the latest drained list finishes.
            celebrationEdges.receiveAsFlow().collectLatest { listId -> celebrate(listId) }
        }
    }

    /** Signals a celebration when the open set of a list drains from non-empty to empty. */
    private fun detectCelebrationEdge(listId: String, items: List<ItemEntity>) {
        // Resetting the baseline on a list switch keeps a move from a list with open items to an
        // empty list from counting as a drain.
        if (listId != celebrationBaselineListId) {
            celebrationBaselineListId = listId
            wasOpenNonEmpty = null
        }
        val empty = items.isEmpty()
        // The first emission after a reset leaves the previous state null, so it never fires; only
        // a real non-empty to empty change of the same list does.
        val drained = wasOpenNonEmpty == true && empty
        wasOpenNonEmpty = !empty
        if (drained) celebrationEdges.trySend(listId)
    }

    private suspend fun celebrate(listId: String) {
        // take(10) keeps the yyyy-MM-dd date prefix of an ISO-8601 timestamp, so the stats compare
        // by calendar day.
        val today = time.nowIso().take(10)
        // first() takes one snapshot of the checked items rather than staying subscribed.
        val checked = repository.observeRecentlyChecked(listId).first()
        // Only the currently selected list may celebrate.
        if (selectedListId.value != listId) return
        _state.update { it.copy(celebration = dayStats(checked, today, it.currentUserId)) }
    }

    fun selectList(listId: String) {
        selectedListId.value = listId
        _state.update { it.copy(selectedListId = listId) }
        // Only persisting the choice is asynchronous; the selection and the state change take
        // effect at once.
        viewModelScope.launch {
            settings.setLastListId(listId)
        }
    }

    /** Tick/untick an item, then push. */
    fun toggleChecked(itemId: String, checked: Boolean) {
        viewModelScope.launch {
            // The local write completes before the sync starts, so the push includes this change.
            repository.setChecked(itemId, checked)
            pushToServer()
        }
    }

    /**
     * Soft-deletes the item and adds it to the pending undo batch, then pushes.
     * A missing item is a no-op.
     */
    fun deleteItem(itemId: String) {
        viewModelScope.launch {
            repository.getItem(itemId) ?: return@launch
            repository.setDeleted(itemId, true)
            // The item joins any pending batch, so one undo restores every item deleted since the
            // batch was last cleared.
            _state.update { it.copy(undo = UndoAction(it.undo?.itemIds.orEmpty() + itemId)) }
            pushToServer()
        }
    }

    /** Undo restores the batch and pushes it back. The undo state is only cleared
     * when it still belongs to this batch. */
    fun undoDelete(pending: UndoAction) {
        viewModelScope.launch {
            pending.itemIds.forEach { repository.setDeleted(it, false) }
            _state.update { if (it.undo == pending) it.copy(undo = null) else it }
            pushToServer()
        }
    }

    /** Snackbar expiry clears the undo affordance, but only when it still belongs to
     * this batch, so a newer batch's undo state is kept. */
    fun dismissUndo(pending: UndoAction) =
        _state.update { if (it.undo == pending) it.copy(undo = null) else it }

    fun toggleCheckedSection() {
        _state.update { it.copy(checkedExpanded = !it.checkedExpanded) }
    }

    fun dismissCelebration() {
        _state.update { it.copy(celebration = null) }
    }

    fun toggleSection(category: PlaceCategory) {
        _state.update {
            it.copy(
                collapsedCategories =
                    if (category in it.collapsedCategories) it.collapsedCategories - category
                    else it.collapsedCategories + category,
            )
        }
    }

    fun openDetail(itemId: String) {
        _state.update { it.copy(detailItemId = itemId) }
    }

    fun closeDetail() {
        _state.update { it.copy(detailItemId = null) }
    }

    /** Reconciles local changes with the server. */
    private suspend fun pushToServer() {
        syncCoordinator.syncNow()
    }

}

package ch.jalnoro.go2get.ui.quickadd

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ch.jalnoro.go2get.data.prefs.SettingsStore
import ch.jalnoro.go2get.data.repo.CatalogRepository
import ch.jalnoro.go2get.data.repo.ListsRepository
import ch.jalnoro.go2get.domain.speech.TranscriptSplitter
import ch.jalnoro.go2get.sync.SyncCoordinator
import ch.jalnoro.go2get.util.FuzzyMatcher
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class QuickAddViewModel @Inject constructor(
    private val repository: ListsRepository,
    private val catalog: CatalogRepository,
    private val settings: SettingsStore,
    private val syncCoordinator: SyncCoordinator,
) : ViewModel() {

    private val _state = MutableStateFlow(QuickAddUiState())
    val state: StateFlow<QuickAddUiState> = _state

    init {
        repository.observeLists()
            .onEach { lists ->
                val lastId = settings.current().lastListId
                // A target list the user already has is kept. Otherwise the last used list from
                // settings is taken, then the first list, and it stays null when there are no
                // lists.
                _state.update { current ->
                    current.copy(
                        lists = lists,
                        targetListId = current.targetListId
                            ?: lists.firstOrNull { it.id == lastId }?.id
                            ?: lists.firstOrNull()?.id,
                    )
                }
            }
            .launchIn(viewModelScope)

        catalog.observeTop(CHIP_COUNT)
            .onEach { top -> _state.update { it.copy(topChips = top.map { m -> m.name }) } }
            .launchIn(viewModelScope)
    }

    fun selectList(listId: String) {
        _state.update { it.copy(targetListId = listId) }
        viewModelScope.launch { settings.setLastListId(listId) }
    }

    fun onQueryChange(query: String) {
        _state.update { it.copy(query = query) }
        viewModelScope.launch {
            val names = catalog.suggestions(query).map { it.name }
            // Results for a query the user has since changed or cleared are dropped.
            _state.update { if (it.query == query) it.copy(suggestions = names) else it }
        }
    }

    fun setListening(listening: Boolean) {
        _state.update { it.copy(listening = listening, voiceError = null) }
    }

    fun onVoiceError(message: String) {
        _state.update { it.copy(listening = false, voiceError = message) }
    }

    /**
     * Adds whatever the user just said. The phrase is first split into separate items.
     * Each item is then matched fuzzily against the catalog names and only falls back to
     * the trimmed spoken text when nothing matches.
     */
    fun addFromVoice(spokenText: String) = runWithLock {
        val rawItems = TranscriptSplitter.split(spokenText)
        var failure: String? = null
        var addedAny = false
        // Catalog names are loaded once for all split items, and not at all when the split yields
        // nothing.
        val catalogNames = if (rawItems.isEmpty()) emptyList() else catalog.allNames()
        for (raw in rawItems) {
            // A catalog match is title-cased, e.g. "milk" becomes "Milk". Unmatched text is only
            // trimmed.
            val resolved = FuzzyMatcher.bestMatch(raw, catalogNames)
                ?.replaceFirstChar { it.titlecase() }
                ?: raw.trim()
            val error = addItemInternal(resolved)
            // If several items fail, only the last message is shown. Sync runs when at least one
            // item got through.
            if (error != null) failure = error else addedAny = true
        }
        _state.update {
            it.copy(
                adding = false,
                voiceError = failure,
            )
        }
        if (addedAny) syncCoordinator.syncNow()
    }

    /**
     * Adds a single typed/chip item, shows the resulting error message (if any) and
     * syncs when the item was added.
     */
    fun addItem(name: String) = runWithLock {
        val error = addItemInternal(name)
        _state.update { it.copy(adding = false, voiceError = error) }
        if (error == null) syncCoordinator.syncNow()
    }

    // Marks the state as adding and runs the block, unless an add is already in progress.
    private fun runWithLock(block: suspend () -> Unit) {
        var started = false
        _state.update { current ->
            if (current.adding) {
                current
            } else {
                started = true
                current.copy(adding = true)
            }
        }
        if (started) {
            viewModelScope.launch { block() }
        }
    }

    // Returns null on success or a message describing why the item was not added.
    private suspend fun addItemInternal(name: String): String? {
        val trimmed = name.trim()
        val listId = _state.value.targetListId
        // A blank name returns null without adding anything; without a target list nothing is added.
        if (trimmed.isEmpty()) return null
        if (listId == null) return "There is no list to add to."
        val listName = _state.value.lists.firstOrNull { it.id == listId }?.name ?: ""
        val placeRef = catalog.placeRefFor(trimmed)
        return try {
            val itemId = repository.addItem(listId, trimmed, placeRef)
            _state.update {
                it.copy(
                    query = "",
                    suggestions = emptyList(),
                    listening = false,
                    added = it.added + Confirmation(itemId, "$trimmed -> $listName"),
                )
            }
            null
        } catch (error: IllegalArgumentException) {
            _state.update { it.copy(listening = false) }
            error.message ?: "This item could not be added."
        }
    }

    fun undoLastAdd() {
        _state.value.added.lastOrNull()?.let { undoAdd(it.itemId) }
    }

    fun undoAdd(itemId: String) {
        // Only items still in the confirmation list can be undone.
        if (_state.value.added.none { it.itemId == itemId }) return
        viewModelScope.launch {
            repository.setDeleted(itemId, true)
            _state.update { current ->
                current.copy(added = current.added.filterNot { it.itemId == itemId })
            }
            syncCoordinator.syncNow()
        }
    }

    fun prepareForVoiceRestart() {
        // Clearing confirmations means earlier adds can no longer be undone from here.
        _state.update { it.copy(added = emptyList()) }
    }

    private companion object {
        const val CHIP_COUNT = 8
    }
}

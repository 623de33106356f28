package ch.jalnoro.go2get.ui.lists

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ch.jalnoro.go2get.data.prefs.PlaceKeys
import ch.jalnoro.go2get.data.repo.ListsRepository
import ch.jalnoro.go2get.data.repo.StoresRepository
import ch.jalnoro.go2get.sync.SyncCoordinator
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class ItemDetailViewModel @Inject constructor(
    private val repository: ListsRepository,
    private val stores: StoresRepository,
    private val syncCoordinator: SyncCoordinator,
) : ViewModel() {
    private val _state = MutableStateFlow(ItemDetailUiState())
    val state: StateFlow<ItemDetailUiState> = _state.asStateFlow()

    /** Fields as last loaded or saved, kept to decide whether dismissing needs a save. */
    private var loadedFields: PersistedFields? = null

    /** Set while a save is running so dismissing the sheet doesn't start a second one. */
    private var saveInFlight = false

    fun load(itemId: String) {
        _state.update { it.copy(error = null, saved = false) }
        viewModelScope.launch {
            // An unknown id leaves the state as it was, apart from the cleared error and saved
            // flags.
            val item = repository.getItem(itemId) ?: return@launch
            val loaded =
                ItemDetailUiState(
                    itemId = item.id,
                    name = item.name,
                    quantity = item.quantity.orEmpty(),
                    note = item.note.orEmpty(),
                    placeRef = item.placeRef,
                    placeQuery = poiDisplayName(item.placeRef),
                    placeMode = if (item.placeRef == null) ItemDetailUiState.PlaceMode.SET_FOR_ME
                    else ItemDetailUiState.PlaceMode.PICK_A_PLACE,
                    listId = item.listId,
                )
            loadedFields = loaded.persistedFields()
            _state.value = loaded
        }
    }

    private suspend fun poiDisplayName(placeRef: String?): String {
        // Only "poi:" refs get a name. An unknown store falls back to the raw ref, e.g. "poi:abc".
        if (placeRef == null || !placeRef.startsWith("poi:")) return ""
        return stores.getStore(placeRef.removePrefix("poi:"))?.name ?: placeRef
    }

    /** Input is capped to the maximum field lengths. */
    fun onNameChange(value: String) {
        _state.update { it.copy(name = value.take(MAX_NAME_LENGTH), error = null) }
    }

    fun onQuantityChange(value: String) {
        _state.update { it.copy(quantity = value.take(MAX_QUANTITY_LENGTH), error = null) }
    }

    fun onNoteChange(value: String) {
        _state.update { it.copy(note = value.take(MAX_NOTE_LENGTH), error = null) }
    }

    /** Attaches the place referenced by the given key. */
    fun selectPlaceKey(key: String) {
        _state.update {
            it.copy(placeRef = PlaceKeys.placeRefFor(key), placeMode = ItemDetailUiState.PlaceMode.PICK_A_PLACE, error = null)
        }
    }

    fun clearPlace() {
        _state.update {
            it.copy(placeRef = null, placeMode = ItemDetailUiState.PlaceMode.SET_FOR_ME, error = null)
        }
    }

    /** SET_FOR_ME drops the chosen place; PICK_A_PLACE keeps it until a key is selected. */
    fun setPlaceMode(mode: ItemDetailUiState.PlaceMode) {
        if (mode == ItemDetailUiState.PlaceMode.SET_FOR_ME) clearPlace()
        else _state.update { it.copy(placeMode = mode, error = null) }
    }

    /** Re-parents the item locally; takes effect at the next save. */
    fun moveToList(listId: String) {
        _state.update { it.copy(listId = listId, error = null) }
    }

    fun save() {
        // Snapshot taken at tap time: edits made while the save runs are not saved, and they stay
        // different from loadedFields, so a later dismiss still saves them.
        val current = _state.value
        val itemId = current.itemId ?: return
        saveInFlight = true
        viewModelScope.launch {
            try {
                try {
                    repository.updateDetails(
                        itemId = itemId,
                        name = current.name,
                        quantity = current.quantity,
                        note = current.note,
                        placeRef = current.placeRef,
                        listId = current.listId,
                    )
                    loadedFields = current.persistedFields()
                    _state.update { it.copy(error = null, saved = true) }
                } finally {
                    saveInFlight = false
                }
                syncCoordinator.syncNow()
            } catch (error: IllegalArgumentException) {
                _state.update { it.copy(error = error.message ?: "This item could not be saved.") }
            }
        }
    }

    /** Called when the detail sheet is dismissed. Saves only when fields differ from the last loaded or saved values. */
    fun saveOnDismiss() {
        if (saveInFlight) return
        // Before load finishes, loadedFields is null and this check fails, but save() then returns
        // early because itemId is still null.
        if (_state.value.persistedFields() == loadedFields) return
        save()
    }

    private companion object {
        const val MAX_NAME_LENGTH = 200
        const val MAX_QUANTITY_LENGTH = 100
        const val MAX_NOTE_LENGTH = 1000
    }
}

/**
 * Only these fields decide whether dismissing saves; error, saved, placeQuery and placeMode never do.
 */
private fun ItemDetailUiState.persistedFields(): PersistedFields =
    PersistedFields(name, quantity, note, placeRef, listId)

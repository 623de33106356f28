/*
 * Drives the store-mode screen by combining three sources into one StoreModeUiState: the store's
 * open matched items, the quick-pick tabs, and users' display names. Item matching starts only
 * after the store found by the `osmId` nav argument loads. The tabs and names flows start right
 * away. Checking an item off records it for the session, persists it, then asks for a sync.
 */
package ch.jalnoro.go2get.ui.store

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ch.jalnoro.go2get.data.net.TokenStore
import ch.jalnoro.go2get.data.prefs.SettingsStore
import ch.jalnoro.go2get.data.repo.ListsRepository
import ch.jalnoro.go2get.data.repo.StoresRepository
import ch.jalnoro.go2get.domain.categories.CategoryResolver
import ch.jalnoro.go2get.domain.categories.PlaceCategory
import ch.jalnoro.go2get.location.PlaceMatcher
import ch.jalnoro.go2get.sync.SyncCoordinator
import ch.jalnoro.go2get.ui.home.splitTabs
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Store mode: shows the user's open items that match this store and lets them check items off.
 */
@HiltViewModel
class StoreModeViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: ListsRepository,
    private val storesRepository: StoresRepository,
    private val syncCoordinator: SyncCoordinator,
    private val settings: SettingsStore,
    tokenStore: TokenStore,
) : ViewModel() {

    /**
     * A missing nav argument throws IllegalStateException when the ViewModel is created, not
     * later.
     */
    private val osmId: String = checkNotNull(savedStateHandle["osmId"]) {
        "StoreModeViewModel requires a \"osmId\" nav argument"
    }

    private val _state =
        MutableStateFlow(StoreModeUiState(currentUserId = tokenStore.userId))
    val state: StateFlow<StoreModeUiState> = _state

    /**
     * The store lookup runs in its own coroutine, so the tabs and names collectors below start
     * even when the store is missing.
     */
    init {
        viewModelScope.launch {
            val store = storesRepository.getStore(osmId) ?: run {
                // Store not found locally.
                _state.update { it.copy(storeUnavailable = true) }
                // Returning here means items are never observed, so `items` and `done` keep their
                // initial values.
                return@launch
            }
            // The brand key is preferred over the category key. If both are null, or `defaultFor`
            // yields null, the category falls back to OTHER.
            val category = (store.brandKey ?: store.categoryKey)?.let { CategoryResolver.defaultFor(it) }
                ?: PlaceCategory.OTHER
            _state.update { it.copy(storeName = store.name, category = category) }

            repository.observeOpenItemsWithPlaceRef()
                .map { items -> PlaceMatcher.itemsFor(store, items) }
                .onEach { matched ->
                    _state.update { current ->
                        current.copy(
                            items = matched,
                            done = current.done || matched.isEmpty(),
                        )
                    }
                }
                .launchIn(viewModelScope)
        }

        // Quick-pick tabs, split the same way as on Home.
        repository.observeLists()
            .map { splitTabs(it) }
            .onEach { tabs -> _state.update { it.copy(tabs = tabs) } }
            .launchIn(viewModelScope)

        settings.settings
            .map { it.userDisplayNames }
            .distinctUntilChanged()
            .onEach { names -> _state.update { it.copy(userNames = names) } }
            .launchIn(viewModelScope)
    }

    /**
     * The id goes into `checkedInSession` before the write, so the UI reacts at once. Sync runs
     * only after `setChecked` returns.
     */
    fun check(itemId: String) {
        _state.update { it.copy(checkedInSession = it.checkedInSession + itemId) }
        viewModelScope.launch {
            repository.setChecked(itemId, true)
            syncCoordinator.syncNow()
        }
    }
}

/*
 * Builds StoreModeViewModel instances for Dagger. The constructor stores six providers. get()
 * pulls one value from each provider and passes them to newInstance, which calls the view-model
 * constructor. The argument order in newInstance must match StoreModeViewModel's constructor
 * exactly.
 */
package ch.jalnoro.go2get.ui.store;

import androidx.lifecycle.SavedStateHandle;

import ch.jalnoro.go2get.data.net.TokenStore;
import ch.jalnoro.go2get.data.prefs.SettingsStore;
import ch.jalnoro.go2get.data.repo.ListsRepository;
import ch.jalnoro.go2get.data.repo.StoresRepository;
import ch.jalnoro.go2get.sync.SyncCoordinator;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StoreModeViewModel_Factory implements Factory<StoreModeViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<ListsRepository> repositoryProvider;

  private final Provider<StoresRepository> storesRepositoryProvider;

  private final Provider<SyncCoordinator> syncCoordinatorProvider;

  private final Provider<SettingsStore> settingsProvider;

  private final Provider<TokenStore> tokenStoreProvider;

  /**
   * Only stores the references. No provider is invoked until get() runs, so creating the
   * dependencies waits until a view model is actually requested.
   */
  public StoreModeViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ListsRepository> repositoryProvider,
      Provider<StoresRepository> storesRepositoryProvider,
      Provider<SyncCoordinator> syncCoordinatorProvider, Provider<SettingsStore> settingsProvider,
      Provider<TokenStore> tokenStoreProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
    this.storesRepositoryProvider = storesRepositoryProvider;
    this.syncCoordinatorProvider = syncCoordinatorProvider;
    this.settingsProvider = settingsProvider;
    this.tokenStoreProvider = tokenStoreProvider;
  }

  @Override
  public StoreModeViewModel get() {
    // Every call asks each provider again, so whether two view models share a dependency depends
    // on how that provider was bound, not on this factory.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get(), storesRepositoryProvider.get(), syncCoordinatorProvider.get(), settingsProvider.get(), tokenStoreProvider.get());
  }

  /**
   * A static wrapper around the constructor. It holds no shared state, so each call yields a
   * separate factory.
   */
  public static StoreModeViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ListsRepository> repositoryProvider,
      Provider<StoresRepository> storesRepositoryProvider,
      Provider<SyncCoordinator> syncCoordinatorProvider, Provider<SettingsStore> settingsProvider,
      Provider<TokenStore> tokenStoreProvider) {
    return new StoreModeViewModel_Factory(savedStateHandleProvider, repositoryProvider, storesRepositoryProvider, syncCoordinatorProvider, settingsProvider, tokenStoreProvider);
  }

  /**
   * Creates the view model from values that are already resolved, without going through the
   * providers.
   */
  public static StoreModeViewModel newInstance(SavedStateHandle savedStateHandle,
      ListsRepository repository, StoresRepository storesRepository,
      SyncCoordinator syncCoordinator, SettingsStore settings, TokenStore tokenStore) {
    return new StoreModeViewModel(savedStateHandle, repository, storesRepository, syncCoordinator, settings, tokenStore);
  }
}

/*
 * Builds ListsViewModel instances for Dagger from five providers: ListsRepository, SettingsStore,
 * SyncCoordinator, TokenStore and TimeProvider. Each get() resolves all five and passes them to
 * newInstance, which forwards them to the ListsViewModel constructor. The static create builds the
 * factory from the providers, and newInstance builds the view model directly from ready values.
 */
package ch.jalnoro.go2get.ui.lists;

import ch.jalnoro.go2get.data.net.TokenStore;
import ch.jalnoro.go2get.data.prefs.SettingsStore;
import ch.jalnoro.go2get.data.repo.ListsRepository;
import ch.jalnoro.go2get.sync.SyncCoordinator;
import ch.jalnoro.go2get.util.TimeProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ListsViewModel_Factory implements Factory<ListsViewModel> {
  /**
   * Each field holds a Provider, not a resolved value, so nothing is fetched until get() runs.
   */
  private final Provider<ListsRepository> repositoryProvider;

  private final Provider<SettingsStore> settingsProvider;

  private final Provider<SyncCoordinator> syncCoordinatorProvider;

  private final Provider<TokenStore> tokenStoreProvider;

  /**
   * This is a Provider of the TimeProvider object, not the time itself; get() resolves the
   * TimeProvider and hands it to the constructor as the time argument.
   */
  private final Provider<TimeProvider> timeProvider;

  public ListsViewModel_Factory(Provider<ListsRepository> repositoryProvider,
      Provider<SettingsStore> settingsProvider, Provider<SyncCoordinator> syncCoordinatorProvider,
      Provider<TokenStore> tokenStoreProvider, Provider<TimeProvider> timeProvider) {
    this.repositoryProvider = repositoryProvider;
    this.settingsProvider = settingsProvider;
    this.syncCoordinatorProvider = syncCoordinatorProvider;
    this.tokenStoreProvider = tokenStoreProvider;
    this.timeProvider = timeProvider;
  }

  @Override
  public ListsViewModel get() {
    // The argument order (repository, settings, sync coordinator, token store, time) must match
    // newInstance's parameter order. Swapping two providers of the same type would not be caught
    // by the compiler.
    return newInstance(repositoryProvider.get(), settingsProvider.get(), syncCoordinatorProvider.get(), tokenStoreProvider.get(), timeProvider.get());
  }

  public static ListsViewModel_Factory create(Provider<ListsRepository> repositoryProvider,
      Provider<SettingsStore> settingsProvider, Provider<SyncCoordinator> syncCoordinatorProvider,
      Provider<TokenStore> tokenStoreProvider, Provider<TimeProvider> timeProvider) {
    return new ListsViewModel_Factory(repositoryProvider, settingsProvider, syncCoordinatorProvider, tokenStoreProvider, timeProvider);
  }

  public static ListsViewModel newInstance(ListsRepository repository, SettingsStore settings,
      SyncCoordinator syncCoordinator, TokenStore tokenStore, TimeProvider time) {
    return new ListsViewModel(repository, settings, syncCoordinator, tokenStore, time);
  }
}

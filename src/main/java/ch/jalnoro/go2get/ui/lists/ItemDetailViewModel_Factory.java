/*
 * Builds ItemDetailViewModel instances for Dagger. The graph passes in providers for
 * ListsRepository, StoresRepository and SyncCoordinator. Each get() asks all three providers for a
 * value and passes them, in that order, to newInstance, which calls the view model's constructor.
 * The static create wraps the providers, and newInstance also builds directly from ready values.
 */
package ch.jalnoro.go2get.ui.lists;

import ch.jalnoro.go2get.data.repo.ListsRepository;
import ch.jalnoro.go2get.data.repo.StoresRepository;
import ch.jalnoro.go2get.sync.SyncCoordinator;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ItemDetailViewModel_Factory implements Factory<ItemDetailViewModel> {
  /**
   * Providers are kept instead of resolved values, so the repositories and coordinator are fetched
   * only when get() is called.
   */
  private final Provider<ListsRepository> repositoryProvider;

  private final Provider<StoresRepository> storesProvider;

  private final Provider<SyncCoordinator> syncCoordinatorProvider;

  public ItemDetailViewModel_Factory(Provider<ListsRepository> repositoryProvider,
      Provider<StoresRepository> storesProvider,
      Provider<SyncCoordinator> syncCoordinatorProvider) {
    this.repositoryProvider = repositoryProvider;
    this.storesProvider = storesProvider;
    this.syncCoordinatorProvider = syncCoordinatorProvider;
  }

  @Override
  public ItemDetailViewModel get() {
    return newInstance(repositoryProvider.get(), storesProvider.get(), syncCoordinatorProvider.get());
  }

  public static ItemDetailViewModel_Factory create(Provider<ListsRepository> repositoryProvider,
      Provider<StoresRepository> storesProvider,
      Provider<SyncCoordinator> syncCoordinatorProvider) {
    return new ItemDetailViewModel_Factory(repositoryProvider, storesProvider, syncCoordinatorProvider);
  }

  public static ItemDetailViewModel newInstance(ListsRepository repository,
      StoresRepository stores, SyncCoordinator syncCoordinator) {
    return new ItemDetailViewModel(repository, stores, syncCoordinator);
  }
}

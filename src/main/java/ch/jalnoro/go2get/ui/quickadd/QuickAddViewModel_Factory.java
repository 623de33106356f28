/*
 * Builds QuickAddViewModel from four dependencies: the lists and catalog repositories, the
 * settings store and the sync coordinator. Each is held as a Provider; get() draws one value from
 * each and forwards them to newInstance, which calls the constructor.
 */
package ch.jalnoro.go2get.ui.quickadd;

import ch.jalnoro.go2get.data.prefs.SettingsStore;
import ch.jalnoro.go2get.data.repo.CatalogRepository;
import ch.jalnoro.go2get.data.repo.ListsRepository;
import ch.jalnoro.go2get.sync.SyncCoordinator;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class QuickAddViewModel_Factory implements Factory<QuickAddViewModel> {
  /**
   * Providers are kept instead of values so that each get() receives a fresh or shared instance,
   * as each provider's binding decides.
   */
  private final Provider<ListsRepository> repositoryProvider;

  private final Provider<CatalogRepository> catalogProvider;

  private final Provider<SettingsStore> settingsProvider;

  private final Provider<SyncCoordinator> syncCoordinatorProvider;

  public QuickAddViewModel_Factory(Provider<ListsRepository> repositoryProvider,
      Provider<CatalogRepository> catalogProvider, Provider<SettingsStore> settingsProvider,
      Provider<SyncCoordinator> syncCoordinatorProvider) {
    this.repositoryProvider = repositoryProvider;
    this.catalogProvider = catalogProvider;
    this.settingsProvider = settingsProvider;
    this.syncCoordinatorProvider = syncCoordinatorProvider;
  }

  @Override
  public QuickAddViewModel get() {
    // Each call invokes all four providers once, left to right, so a provider that throws stops
    // construction before the constructor runs.
    return newInstance(repositoryProvider.get(), catalogProvider.get(), settingsProvider.get(), syncCoordinatorProvider.get());
  }

  public static QuickAddViewModel_Factory create(Provider<ListsRepository> repositoryProvider,
      Provider<CatalogRepository> catalogProvider, Provider<SettingsStore> settingsProvider,
      Provider<SyncCoordinator> syncCoordinatorProvider) {
    return new QuickAddViewModel_Factory(repositoryProvider, catalogProvider, settingsProvider, syncCoordinatorProvider);
  }

  /**
   * Static, so a caller already holding all four objects can build the ViewModel without any
   * providers.
   */
  public static QuickAddViewModel newInstance(ListsRepository repository, CatalogRepository catalog,
      SettingsStore settings, SyncCoordinator syncCoordinator) {
    return new QuickAddViewModel(repository, catalog, settings, syncCoordinator);
  }
}

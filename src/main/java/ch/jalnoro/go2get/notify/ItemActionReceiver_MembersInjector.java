/*
 * Sets the four dependency fields of an ItemActionReceiver from Dagger providers. The constructor
 * and create only store one Provider per field. injectMembers calls get on each provider in turn
 * and passes the result to a static setter, which assigns the matching field directly, so those
 * fields must be reachable from this package. Every injectMembers call asks the providers again,
 * so whether two receivers share an instance depends on how each provider is scoped.
 */
package ch.jalnoro.go2get.notify;

import ch.jalnoro.go2get.data.repo.ListsRepository;
import ch.jalnoro.go2get.data.repo.StoresRepository;
import ch.jalnoro.go2get.sync.SyncCoordinator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ItemActionReceiver_MembersInjector implements MembersInjector<ItemActionReceiver> {
  private final Provider<ListsRepository> repositoryProvider;

  private final Provider<StoresRepository> storesProvider;

  private final Provider<StoreReminderNotifier> notifierProvider;

  private final Provider<SyncCoordinator> syncCoordinatorProvider;

  public ItemActionReceiver_MembersInjector(Provider<ListsRepository> repositoryProvider,
      Provider<StoresRepository> storesProvider,
      Provider<StoreReminderNotifier> notifierProvider,
      Provider<SyncCoordinator> syncCoordinatorProvider) {
    this.repositoryProvider = repositoryProvider;
    this.storesProvider = storesProvider;
    this.notifierProvider = notifierProvider;
    this.syncCoordinatorProvider = syncCoordinatorProvider;
  }

  public static MembersInjector<ItemActionReceiver> create(
      Provider<ListsRepository> repositoryProvider, Provider<StoresRepository> storesProvider,
      Provider<StoreReminderNotifier> notifierProvider,
      Provider<SyncCoordinator> syncCoordinatorProvider) {
    return new ItemActionReceiver_MembersInjector(repositoryProvider, storesProvider, notifierProvider, syncCoordinatorProvider);
  }

  @Override
  public void injectMembers(ItemActionReceiver instance) {
    // Fields are set in this fixed order. If a provider's get throws, the fields after it stay
    // unassigned.
    injectRepository(instance, repositoryProvider.get());
    injectStores(instance, storesProvider.get());
    injectNotifier(instance, notifierProvider.get());
    injectSyncCoordinator(instance, syncCoordinatorProvider.get());
  }

  /**
   * The static setters let a caller assign one field without building this injector. They check
   * nothing, so a null argument is stored as is.
   */
  public static void injectRepository(ItemActionReceiver instance, ListsRepository repository) {
    instance.repository = repository;
  }

  public static void injectStores(ItemActionReceiver instance, StoresRepository stores) {
    instance.stores = stores;
  }

  public static void injectNotifier(ItemActionReceiver instance, StoreReminderNotifier notifier) {
    instance.notifier = notifier;
  }

  public static void injectSyncCoordinator(ItemActionReceiver instance,
      SyncCoordinator syncCoordinator) {
    instance.syncCoordinator = syncCoordinator;
  }
}

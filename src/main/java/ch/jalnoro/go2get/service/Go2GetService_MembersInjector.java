/*
 * Fills seven dependency fields of a Go2GetService: settings, socket client, sync coordinator,
 * both repositories, the reminder notifier and a store-visit DAO. The constructor and create keep
 * one Provider per field without calling any of them. injectMembers then calls each provider's get
 * once and passes the value to the static setter for that field, which assigns it directly.
 * Because values are fetched at injection time, a service injected twice may receive new
 * instances, unless a provider is scoped to return one shared object.
 */
package ch.jalnoro.go2get.service;

import ch.jalnoro.go2get.data.db.dao.StoreVisitDao;
import ch.jalnoro.go2get.data.net.WebSocketClient;
import ch.jalnoro.go2get.data.prefs.SettingsStore;
import ch.jalnoro.go2get.data.repo.ListsRepository;
import ch.jalnoro.go2get.data.repo.StoresRepository;
import ch.jalnoro.go2get.notify.StoreReminderNotifier;
import ch.jalnoro.go2get.sync.SyncCoordinator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class Go2GetService_MembersInjector implements MembersInjector<Go2GetService> {
  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<WebSocketClient> webSocketClientProvider;

  private final Provider<SyncCoordinator> syncCoordinatorProvider;

  private final Provider<StoresRepository> storesRepositoryProvider;

  private final Provider<ListsRepository> listsRepositoryProvider;

  private final Provider<StoreReminderNotifier> reminderNotifierProvider;

  private final Provider<StoreVisitDao> storeVisitDaoProvider;

  /**
   * Parameter order here, in create, and in injectMembers must stay aligned. Every provider has a
   * distinct type, so a swapped argument would fail to compile rather than inject the wrong
   * object.
   */
  public Go2GetService_MembersInjector(Provider<SettingsStore> settingsStoreProvider,
      Provider<WebSocketClient> webSocketClientProvider,
      Provider<SyncCoordinator> syncCoordinatorProvider,
      Provider<StoresRepository> storesRepositoryProvider,
      Provider<ListsRepository> listsRepositoryProvider,
      Provider<StoreReminderNotifier> reminderNotifierProvider,
      Provider<StoreVisitDao> storeVisitDaoProvider) {
    this.settingsStoreProvider = settingsStoreProvider;
    this.webSocketClientProvider = webSocketClientProvider;
    this.syncCoordinatorProvider = syncCoordinatorProvider;
    this.storesRepositoryProvider = storesRepositoryProvider;
    this.listsRepositoryProvider = listsRepositoryProvider;
    this.reminderNotifierProvider = reminderNotifierProvider;
    this.storeVisitDaoProvider = storeVisitDaoProvider;
  }

  /**
   * Returns the injector typed as MembersInjector, so callers depend only on the interface and its
   * injectMembers method.
   */
  public static MembersInjector<Go2GetService> create(
      Provider<SettingsStore> settingsStoreProvider,
      Provider<WebSocketClient> webSocketClientProvider,
      Provider<SyncCoordinator> syncCoordinatorProvider,
      Provider<StoresRepository> storesRepositoryProvider,
      Provider<ListsRepository> listsRepositoryProvider,
      Provider<StoreReminderNotifier> reminderNotifierProvider,
      Provider<StoreVisitDao> storeVisitDaoProvider) {
    return new Go2GetService_MembersInjector(settingsStoreProvider, webSocketClientProvider, syncCoordinatorProvider, storesRepositoryProvider, listsRepositoryProvider, reminderNotifierProvider, storeVisitDaoProvider);
  }

  /**
   * Fields are assigned in a fixed order from settingsStore down to storeVisitDao. An exception
   * from one provider's get leaves every later field unassigned and any earlier ones already set.
   */
  @Override
  public void injectMembers(Go2GetService instance) {
    injectSettingsStore(instance, settingsStoreProvider.get());
    injectWebSocketClient(instance, webSocketClientProvider.get());
    injectSyncCoordinator(instance, syncCoordinatorProvider.get());
    injectStoresRepository(instance, storesRepositoryProvider.get());
    injectListsRepository(instance, listsRepositoryProvider.get());
    injectReminderNotifier(instance, reminderNotifierProvider.get());
    injectStoreVisitDao(instance, storeVisitDaoProvider.get());
  }

  /**
   * Each static setter writes one field without checks. A test or a component can inject one
   * dependency in isolation by calling it directly.
   */
  public static void injectSettingsStore(Go2GetService instance, SettingsStore settingsStore) {
    instance.settingsStore = settingsStore;
  }

  public static void injectWebSocketClient(Go2GetService instance, WebSocketClient webSocketClient) {
    instance.webSocketClient = webSocketClient;
  }

  public static void injectSyncCoordinator(Go2GetService instance,
      SyncCoordinator syncCoordinator) {
    instance.syncCoordinator = syncCoordinator;
  }

  public static void injectStoresRepository(Go2GetService instance,
      StoresRepository storesRepository) {
    instance.storesRepository = storesRepository;
  }

  public static void injectListsRepository(Go2GetService instance,
      ListsRepository listsRepository) {
    instance.listsRepository = listsRepository;
  }

  public static void injectReminderNotifier(Go2GetService instance,
      StoreReminderNotifier reminderNotifier) {
    instance.reminderNotifier = reminderNotifier;
  }

  /**
   * The DAO is injected directly, alongside the repositories, rather than through one of them.
   */
  public static void injectStoreVisitDao(Go2GetService instance, StoreVisitDao storeVisitDao) {
    instance.storeVisitDao = storeVisitDao;
  }
}

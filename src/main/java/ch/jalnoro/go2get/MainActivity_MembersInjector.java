/*
 * Fills MainActivity's tokenStore, syncCoordinator and settingsStore fields by direct assignment,
 * each value taken from its own provider when injectMembers runs. The static inject methods set
 * one field each from a value already in hand, and create is a plain factory taking the same three
 * providers as the constructor. Direct assignment needs those fields to be non-private and visible
 * from this package.
 */
package ch.jalnoro.go2get;

import ch.jalnoro.go2get.data.net.TokenStore;
import ch.jalnoro.go2get.data.prefs.SettingsStore;
import ch.jalnoro.go2get.sync.SyncCoordinator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<TokenStore> tokenStoreProvider;

  private final Provider<SyncCoordinator> syncCoordinatorProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  public MainActivity_MembersInjector(Provider<TokenStore> tokenStoreProvider,
      Provider<SyncCoordinator> syncCoordinatorProvider,
      Provider<SettingsStore> settingsStoreProvider) {
    this.tokenStoreProvider = tokenStoreProvider;
    this.syncCoordinatorProvider = syncCoordinatorProvider;
    this.settingsStoreProvider = settingsStoreProvider;
  }

  public static MembersInjector<MainActivity> create(Provider<TokenStore> tokenStoreProvider,
      Provider<SyncCoordinator> syncCoordinatorProvider,
      Provider<SettingsStore> settingsStoreProvider) {
    return new MainActivity_MembersInjector(tokenStoreProvider, syncCoordinatorProvider, settingsStoreProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Each provider is called once per injection, in this order: token store, sync coordinator,
    // settings store; any work or exception in getting a value happens here, and a failure leaves
    // the later fields unset.
    injectTokenStore(instance, tokenStoreProvider.get());
    injectSyncCoordinator(instance, syncCoordinatorProvider.get());
    injectSettingsStore(instance, settingsStoreProvider.get());
  }

  public static void injectTokenStore(MainActivity instance, TokenStore tokenStore) {
    instance.tokenStore = tokenStore;
  }

  public static void injectSyncCoordinator(MainActivity instance,
      SyncCoordinator syncCoordinator) {
    instance.syncCoordinator = syncCoordinator;
  }

  public static void injectSettingsStore(MainActivity instance, SettingsStore settingsStore) {
    instance.settingsStore = settingsStore;
  }
}

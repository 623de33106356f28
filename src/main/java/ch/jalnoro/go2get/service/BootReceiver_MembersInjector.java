/*
 * Sets a BootReceiver's SettingsStore and TokenStore fields from two providers. injectMembers
 * takes a value from each provider and hands it to a static setter that writes the field directly.
 * Values are fetched on every call, so sharing across receivers depends on each provider's scope.
 */
package ch.jalnoro.go2get.service;

import ch.jalnoro.go2get.data.net.TokenStore;
import ch.jalnoro.go2get.data.prefs.SettingsStore;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BootReceiver_MembersInjector implements MembersInjector<BootReceiver> {
  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<TokenStore> tokenStoreProvider;

  public BootReceiver_MembersInjector(Provider<SettingsStore> settingsStoreProvider,
      Provider<TokenStore> tokenStoreProvider) {
    this.settingsStoreProvider = settingsStoreProvider;
    this.tokenStoreProvider = tokenStoreProvider;
  }

  public static MembersInjector<BootReceiver> create(Provider<SettingsStore> settingsStoreProvider,
      Provider<TokenStore> tokenStoreProvider) {
    return new BootReceiver_MembersInjector(settingsStoreProvider, tokenStoreProvider);
  }

  @Override
  public void injectMembers(BootReceiver instance) {
    // The settings store is assigned first. If tokenStoreProvider.get throws, only settingsStore
    // has been set.
    injectSettingsStore(instance, settingsStoreProvider.get());
    injectTokenStore(instance, tokenStoreProvider.get());
  }

  /**
   * Assigns the field directly with no null check. This lets a caller inject one dependency alone.
   */
  public static void injectSettingsStore(BootReceiver instance, SettingsStore settingsStore) {
    instance.settingsStore = settingsStore;
  }

  public static void injectTokenStore(BootReceiver instance, TokenStore tokenStore) {
    instance.tokenStore = tokenStore;
  }
}

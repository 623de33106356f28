/*
 * Builds SessionStartViewModel instances for Dagger. The graph passes three providers in once,
 * through create or the constructor. Each get() then asks every provider for a value and hands the
 * Context, TokenStore and SettingsStore to newInstance, which calls the view model's constructor.
 * The static newInstance also lets a caller build directly from ready values without any
 * providers.
 */
package ch.jalnoro.go2get.ui;

import android.content.Context;

import ch.jalnoro.go2get.data.net.TokenStore;
import ch.jalnoro.go2get.data.prefs.SettingsStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SessionStartViewModel_Factory implements Factory<SessionStartViewModel> {
  /**
   * Providers are stored instead of values, so each dependency is resolved only when get() runs,
   * not when this factory is built.
   */
  private final Provider<Context> contextProvider;

  private final Provider<TokenStore> tokenStoreProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  public SessionStartViewModel_Factory(Provider<Context> contextProvider,
      Provider<TokenStore> tokenStoreProvider, Provider<SettingsStore> settingsStoreProvider) {
    this.contextProvider = contextProvider;
    this.tokenStoreProvider = tokenStoreProvider;
    this.settingsStoreProvider = settingsStoreProvider;
  }

  @Override
  public SessionStartViewModel get() {
    return newInstance(contextProvider.get(), tokenStoreProvider.get(), settingsStoreProvider.get());
  }

  public static SessionStartViewModel_Factory create(Provider<Context> contextProvider,
      Provider<TokenStore> tokenStoreProvider, Provider<SettingsStore> settingsStoreProvider) {
    return new SessionStartViewModel_Factory(contextProvider, tokenStoreProvider, settingsStoreProvider);
  }

  public static SessionStartViewModel newInstance(Context context, TokenStore tokenStore,
      SettingsStore settingsStore) {
    return new SessionStartViewModel(context, tokenStore, settingsStore);
  }
}

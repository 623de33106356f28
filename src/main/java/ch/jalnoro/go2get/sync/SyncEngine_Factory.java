/*
 * Builds SyncEngine instances for Dagger from a Go2GetApi, a SyncStore and a TokenStore. get takes
 * one value from each provider and passes them to newInstance, which calls the constructor. The
 * store is requested as SyncStore, so the engine receives whatever implementation the component
 * binds to that type.
 */
package ch.jalnoro.go2get.sync;

import ch.jalnoro.go2get.data.net.Go2GetApi;
import ch.jalnoro.go2get.data.net.TokenStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SyncEngine_Factory implements Factory<SyncEngine> {
  private final Provider<Go2GetApi> apiProvider;

  private final Provider<SyncStore> storeProvider;

  private final Provider<TokenStore> tokenStoreProvider;

  public SyncEngine_Factory(Provider<Go2GetApi> apiProvider, Provider<SyncStore> storeProvider,
      Provider<TokenStore> tokenStoreProvider) {
    this.apiProvider = apiProvider;
    this.storeProvider = storeProvider;
    this.tokenStoreProvider = tokenStoreProvider;
  }

  @Override
  public SyncEngine get() {
    // Order must follow the constructor: api, store, token store.
    return newInstance(apiProvider.get(), storeProvider.get(), tokenStoreProvider.get());
  }

  public static SyncEngine_Factory create(Provider<Go2GetApi> apiProvider,
      Provider<SyncStore> storeProvider, Provider<TokenStore> tokenStoreProvider) {
    return new SyncEngine_Factory(apiProvider, storeProvider, tokenStoreProvider);
  }

  public static SyncEngine newInstance(Go2GetApi api, SyncStore store, TokenStore tokenStore) {
    return new SyncEngine(api, store, tokenStore);
  }
}

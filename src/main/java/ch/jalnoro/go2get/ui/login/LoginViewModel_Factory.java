/*
 * Builds LoginViewModel instances for Dagger: the factory keeps a Provider for the API client and
 * one for the token store, and each get() draws a value from both and passes them to newInstance,
 * which calls the constructor.
 */
package ch.jalnoro.go2get.ui.login;

import ch.jalnoro.go2get.data.net.Go2GetApi;
import ch.jalnoro.go2get.data.net.TokenStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoginViewModel_Factory implements Factory<LoginViewModel> {
  private final Provider<Go2GetApi> apiProvider;

  private final Provider<TokenStore> tokenStoreProvider;

  public LoginViewModel_Factory(Provider<Go2GetApi> apiProvider,
      Provider<TokenStore> tokenStoreProvider) {
    this.apiProvider = apiProvider;
    this.tokenStoreProvider = tokenStoreProvider;
  }

  @Override
  public LoginViewModel get() {
    // Both providers are asked on every call, in constructor order, so whether the API client and
    // token store are shared between ViewModels depends on how those providers are scoped.
    return newInstance(apiProvider.get(), tokenStoreProvider.get());
  }

  public static LoginViewModel_Factory create(Provider<Go2GetApi> apiProvider,
      Provider<TokenStore> tokenStoreProvider) {
    return new LoginViewModel_Factory(apiProvider, tokenStoreProvider);
  }

  public static LoginViewModel newInstance(Go2GetApi api, TokenStore tokenStore) {
    return new LoginViewModel(api, tokenStore);
  }
}

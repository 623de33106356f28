/*
 * Assigns a HiltWorkerFactory to Go2GetApp's workerFactory field, calling the provider's get()
 * once per injectMembers call. The static injectWorkerFactory assigns an already obtained factory
 * without a provider, which requires the field to be visible from this package.
 */
package ch.jalnoro.go2get;

import androidx.hilt.work.HiltWorkerFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class Go2GetApp_MembersInjector implements MembersInjector<Go2GetApp> {
  private final Provider<HiltWorkerFactory> workerFactoryProvider;

  public Go2GetApp_MembersInjector(Provider<HiltWorkerFactory> workerFactoryProvider) {
    this.workerFactoryProvider = workerFactoryProvider;
  }

  public static MembersInjector<Go2GetApp> create(
      Provider<HiltWorkerFactory> workerFactoryProvider) {
    return new Go2GetApp_MembersInjector(workerFactoryProvider);
  }

  @Override
  public void injectMembers(Go2GetApp instance) {
    injectWorkerFactory(instance, workerFactoryProvider.get());
  }

  public static void injectWorkerFactory(Go2GetApp instance, HiltWorkerFactory workerFactory) {
    instance.workerFactory = workerFactory;
  }
}

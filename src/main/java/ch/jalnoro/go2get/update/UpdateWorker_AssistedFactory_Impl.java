/*
 * Implements the UpdateWorker assisted factory by forwarding the runtime context and worker
 * parameters to UpdateWorker_Factory, which adds the injected dependencies.
 */
package ch.jalnoro.go2get.update;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class UpdateWorker_AssistedFactory_Impl implements UpdateWorker_AssistedFactory {
  private final UpdateWorker_Factory delegateFactory;

  UpdateWorker_AssistedFactory_Impl(UpdateWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public UpdateWorker create(Context appContext, WorkerParameters params) {
    return delegateFactory.get(appContext, params);
  }

  /**
   * Both static methods wrap a new implementation in an InstanceFactory, so the returned provider
   * always hands back that single instance.
   */
  public static Provider<UpdateWorker_AssistedFactory> create(UpdateWorker_Factory delegateFactory) {
    return InstanceFactory.create(new UpdateWorker_AssistedFactory_Impl(delegateFactory));
  }

  /**
   * Same as create, but typed as dagger.internal.Provider.
   */
  public static dagger.internal.Provider<UpdateWorker_AssistedFactory> createFactoryProvider(
      UpdateWorker_Factory delegateFactory) {
    return InstanceFactory.create(new UpdateWorker_AssistedFactory_Impl(delegateFactory));
  }
}

/*
 * Builds SyncWorker instances from a per-call Context and WorkerParameters plus a SyncCoordinator
 * taken from a provider. Unlike the other factories, it implements no Factory interface, because
 * two of its three arguments are supplied by the caller at run time.
 */
package ch.jalnoro.go2get.sync;

import android.content.Context;

import androidx.work.WorkerParameters;

import javax.inject.Provider;

public final class SyncWorker_Factory {
  private final Provider<SyncCoordinator> coordinatorProvider;

  public SyncWorker_Factory(Provider<SyncCoordinator> coordinatorProvider) {
    this.coordinatorProvider = coordinatorProvider;
  }

  /**
   * Only the coordinator comes from the provider. The caller supplies context and workerParams for
   * each worker.
   */
  public SyncWorker get(Context context, WorkerParameters workerParams) {
    return newInstance(context, workerParams, coordinatorProvider.get());
  }

  public static SyncWorker_Factory create(Provider<SyncCoordinator> coordinatorProvider) {
    return new SyncWorker_Factory(coordinatorProvider);
  }

  public static SyncWorker newInstance(Context context, WorkerParameters workerParams,
      SyncCoordinator coordinator) {
    return new SyncWorker(context, workerParams, coordinator);
  }
}

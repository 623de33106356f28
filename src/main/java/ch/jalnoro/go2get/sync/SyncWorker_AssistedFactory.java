package ch.jalnoro.go2get.sync;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

/**
 * Assisted factory for {@link SyncWorker}, bound into the worker factory map by
 * {@link SyncWorker_HiltModule}.
 */
@AssistedFactory
public interface SyncWorker_AssistedFactory extends WorkerAssistedFactory<SyncWorker> {}

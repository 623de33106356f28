/*
 * An assisted factory type that produces an UpdateWorker from a context and worker parameters.
 */
package ch.jalnoro.go2get.update;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface UpdateWorker_AssistedFactory extends WorkerAssistedFactory<UpdateWorker> {
}

/*
 * Registers UpdateWorker's assisted factory in a string-keyed map of worker factories, keyed by
 * UpdateWorker's fully qualified class name.
 */
package ch.jalnoro.go2get.update;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface UpdateWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("ch.jalnoro.go2get.update.UpdateWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(UpdateWorker_AssistedFactory factory);
}

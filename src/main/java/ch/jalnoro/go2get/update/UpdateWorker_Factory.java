/*
 * Builds UpdateWorker objects by combining two caller-supplied arguments, the context and the
 * worker parameters, with an UpdateChecker and a SettingsStore drawn from providers. Unlike the
 * view-model factories, it implements no Factory interface, because get() needs those runtime
 * arguments.
 */
package ch.jalnoro.go2get.update;

import android.content.Context;

import androidx.work.WorkerParameters;

import ch.jalnoro.go2get.data.prefs.SettingsStore;

import javax.inject.Provider;

public final class UpdateWorker_Factory {
  private final Provider<UpdateChecker> checkerProvider;

  private final Provider<SettingsStore> settingsProvider;

  public UpdateWorker_Factory(Provider<UpdateChecker> checkerProvider,
      Provider<SettingsStore> settingsProvider) {
    this.checkerProvider = checkerProvider;
    this.settingsProvider = settingsProvider;
  }

  public UpdateWorker get(Context appContext, WorkerParameters params) {
    // The providers are read on each call, so each worker gets a fresh lookup of its injected
    // dependencies.
    return newInstance(appContext, params, checkerProvider.get(), settingsProvider.get());
  }

  public static UpdateWorker_Factory create(Provider<UpdateChecker> checkerProvider,
      Provider<SettingsStore> settingsProvider) {
    return new UpdateWorker_Factory(checkerProvider, settingsProvider);
  }

  public static UpdateWorker newInstance(Context appContext, WorkerParameters params,
      UpdateChecker checker, SettingsStore settings) {
    return new UpdateWorker(appContext, params, checker, settings);
  }
}

/*
 * Builds UpdateViewModel instances for Dagger. Four providers are stored at construction. get()
 * reads one value from each and hands them to newInstance, which calls the UpdateViewModel
 * constructor in the same argument order.
 */
package ch.jalnoro.go2get.ui.update;

import android.content.Context;

import ch.jalnoro.go2get.data.prefs.SettingsStore;
import ch.jalnoro.go2get.update.ApkDownloader;
import ch.jalnoro.go2get.update.UpdateChecker;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UpdateViewModel_Factory implements Factory<UpdateViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<UpdateChecker> checkerProvider;

  private final Provider<ApkDownloader> downloaderProvider;

  private final Provider<SettingsStore> settingsProvider;

  public UpdateViewModel_Factory(Provider<Context> contextProvider,
      Provider<UpdateChecker> checkerProvider, Provider<ApkDownloader> downloaderProvider,
      Provider<SettingsStore> settingsProvider) {
    this.contextProvider = contextProvider;
    this.checkerProvider = checkerProvider;
    this.downloaderProvider = downloaderProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public UpdateViewModel get() {
    // The providers are queried on every get(), so each view model receives whatever each binding
    // yields at that moment. Nothing is cached here.
    return newInstance(contextProvider.get(), checkerProvider.get(), downloaderProvider.get(), settingsProvider.get());
  }

  /**
   * A stateless static wrapper around the constructor.
   */
  public static UpdateViewModel_Factory create(Provider<Context> contextProvider,
      Provider<UpdateChecker> checkerProvider, Provider<ApkDownloader> downloaderProvider,
      Provider<SettingsStore> settingsProvider) {
    return new UpdateViewModel_Factory(contextProvider, checkerProvider, downloaderProvider, settingsProvider);
  }

  /**
   * Constructs directly from values that are already resolved. The parameter order must stay
   * aligned with UpdateViewModel's constructor.
   */
  public static UpdateViewModel newInstance(Context context, UpdateChecker checker,
      ApkDownloader downloader, SettingsStore settings) {
    return new UpdateViewModel(context, checker, downloader, settings);
  }
}

/*
 * Builds SettingsViewModel from ten dependencies, ranging from the Android Context and stores
 * through the API, database, sync coordinator, notifier and coroutine scope to the widget
 * refresher. The factory keeps one Provider per dependency; get() pulls a value from each and
 * passes them to newInstance, whose argument order matches the SettingsViewModel constructor.
 */
package ch.jalnoro.go2get.ui.settings;

import android.content.Context;

import ch.jalnoro.go2get.data.db.Go2GetDatabase;
import ch.jalnoro.go2get.data.net.Go2GetApi;
import ch.jalnoro.go2get.data.net.TokenStore;
import ch.jalnoro.go2get.data.prefs.SettingsStore;
import ch.jalnoro.go2get.notify.StoreReminderNotifier;
import ch.jalnoro.go2get.sync.SyncCoordinator;
import ch.jalnoro.go2get.update.UpdateChecker;
import ch.jalnoro.go2get.widget.WidgetRefresher;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  /**
   * The Context comes from a provider like the rest, so which Context the ViewModel holds is
   * decided by that binding, not here.
   */
  private final Provider<Context> contextProvider;

  private final Provider<SettingsStore> settingsProvider;

  private final Provider<TokenStore> tokenStoreProvider;

  private final Provider<UpdateChecker> updateCheckerProvider;

  private final Provider<Go2GetApi> apiProvider;

  private final Provider<Go2GetDatabase> dbProvider;

  private final Provider<SyncCoordinator> syncCoordinatorProvider;

  private final Provider<StoreReminderNotifier> notifierProvider;

  /**
   * The CoroutineScope arrives as a plain dependency; its lifetime is set where it is bound, and
   * SettingsViewModel receives whatever that binding yields.
   */
  private final Provider<CoroutineScope> appScopeProvider;

  private final Provider<WidgetRefresher> widgetRefresherProvider;

  public SettingsViewModel_Factory(Provider<Context> contextProvider,
      Provider<SettingsStore> settingsProvider, Provider<TokenStore> tokenStoreProvider,
      Provider<UpdateChecker> updateCheckerProvider, Provider<Go2GetApi> apiProvider,
      Provider<Go2GetDatabase> dbProvider, Provider<SyncCoordinator> syncCoordinatorProvider,
      Provider<StoreReminderNotifier> notifierProvider,
      Provider<CoroutineScope> appScopeProvider, Provider<WidgetRefresher> widgetRefresherProvider) {
    this.contextProvider = contextProvider;
    this.settingsProvider = settingsProvider;
    this.tokenStoreProvider = tokenStoreProvider;
    this.updateCheckerProvider = updateCheckerProvider;
    this.apiProvider = apiProvider;
    this.dbProvider = dbProvider;
    this.syncCoordinatorProvider = syncCoordinatorProvider;
    this.notifierProvider = notifierProvider;
    this.appScopeProvider = appScopeProvider;
    this.widgetRefresherProvider = widgetRefresherProvider;
  }

  @Override
  public SettingsViewModel get() {
    // Providers are called left to right, once each per get(); if one throws, later providers are
    // not called and no ViewModel is built. Adding a dependency means changing the fields, the
    // constructor, create, this call and newInstance together, keeping one order throughout.
    return newInstance(contextProvider.get(), settingsProvider.get(), tokenStoreProvider.get(), updateCheckerProvider.get(), apiProvider.get(), dbProvider.get(), syncCoordinatorProvider.get(), notifierProvider.get(), appScopeProvider.get(), widgetRefresherProvider.get());
  }

  /**
   * Static alternative to the constructor that takes the same ten providers in the same order.
   */
  public static SettingsViewModel_Factory create(Provider<Context> contextProvider,
      Provider<SettingsStore> settingsProvider, Provider<TokenStore> tokenStoreProvider,
      Provider<UpdateChecker> updateCheckerProvider, Provider<Go2GetApi> apiProvider,
      Provider<Go2GetDatabase> dbProvider, Provider<SyncCoordinator> syncCoordinatorProvider,
      Provider<StoreReminderNotifier> notifierProvider,
      Provider<CoroutineScope> appScopeProvider,
      Provider<WidgetRefresher> widgetRefresherProvider) {
    return new SettingsViewModel_Factory(contextProvider, settingsProvider, tokenStoreProvider, updateCheckerProvider, apiProvider, dbProvider, syncCoordinatorProvider, notifierProvider, appScopeProvider, widgetRefresherProvider);
  }

  /**
   * Skips providers entirely, so it suits callers already holding all ten objects.
   */
  public static SettingsViewModel newInstance(Context context, SettingsStore settings,
      TokenStore tokenStore, UpdateChecker updateChecker, Go2GetApi api, Go2GetDatabase db,
      SyncCoordinator syncCoordinator, StoreReminderNotifier notifier, CoroutineScope appScope,
      WidgetRefresher widgetRefresher) {
    return new SettingsViewModel(context, settings, tokenStore, updateChecker, api, db, syncCoordinator, notifier, appScope, widgetRefresher);
  }
}

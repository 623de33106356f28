/*
 * Builds SyncCoordinator instances for Dagger from providers for a SyncEngine, a SettingsStore, a
 * WidgetRefresher and a kotlinx CoroutineScope. get fetches one value from each provider and
 * passes them to newInstance, which calls the constructor. The scope is injected like any other
 * dependency, so which scope the coordinator runs in is decided by whatever the component binds
 * for CoroutineScope.
 */
package ch.jalnoro.go2get.sync;

import ch.jalnoro.go2get.data.prefs.SettingsStore;
import ch.jalnoro.go2get.widget.WidgetRefresher;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class SyncCoordinator_Factory implements Factory<SyncCoordinator> {
  private final Provider<SyncEngine> engineProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<WidgetRefresher> widgetRefresherProvider;

  private final Provider<CoroutineScope> scopeProvider;

  public SyncCoordinator_Factory(Provider<SyncEngine> engineProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<WidgetRefresher> widgetRefresherProvider, Provider<CoroutineScope> scopeProvider) {
    this.engineProvider = engineProvider;
    this.settingsStoreProvider = settingsStoreProvider;
    this.widgetRefresherProvider = widgetRefresherProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public SyncCoordinator get() {
    // A new coordinator is built on each call. Whether several callers share one coordinator
    // depends on the binding that uses this factory.
    return newInstance(engineProvider.get(), settingsStoreProvider.get(), widgetRefresherProvider.get(), scopeProvider.get());
  }

  public static SyncCoordinator_Factory create(Provider<SyncEngine> engineProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<WidgetRefresher> widgetRefresherProvider, Provider<CoroutineScope> scopeProvider) {
    return new SyncCoordinator_Factory(engineProvider, settingsStoreProvider, widgetRefresherProvider, scopeProvider);
  }

  /**
   * Parameter order is engine, settings, widget refresher, then scope, matching the constructor.
   */
  public static SyncCoordinator newInstance(SyncEngine engine, SettingsStore settingsStore,
      WidgetRefresher widgetRefresher, CoroutineScope scope) {
    return new SyncCoordinator(engine, settingsStore, widgetRefresher, scope);
  }
}

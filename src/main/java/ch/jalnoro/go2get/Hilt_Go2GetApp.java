/*
 * Gives Go2GetApp its dependencies. A component manager builds the singleton component from a
 * supplier that passes this application in as its context. onCreate then fills the app's fields
 * from that component. The one ordering rule is that injection comes before the platform onCreate.
 */
package ch.jalnoro.go2get;

import android.app.Application;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class of Go2GetApp: builds the singleton component on first use and injects the app
 * before its own onCreate runs.
 */
public abstract class Hilt_Go2GetApp extends Application implements GeneratedComponentManagerHolder {
  private boolean injected = false;

  /**
   * The supplier runs when generatedComponent() first needs the component, and later calls get the
   * same component back.
   */
  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      return DaggerGo2GetApp_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_Go2GetApp.this))
          .build();
    }
  });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    // Go2GetApp's onCreate calls this method first, so its fields are set by the time that call
    // returns.
    hiltInternalInject();
    super.onCreate();
  }

  protected void hiltInternalInject() {
    // The flag is set before injecting, so a second call from onCreate or a subclass does nothing.
    if (!injected) {
      injected = true;
      ((Go2GetApp_GeneratedInjector) generatedComponent()).injectGo2GetApp(UnsafeCasts.<Go2GetApp>unsafeCast(this));
    }
  }
}

/*
 * Gives Go2GetService its fields from a service component, which a lazily made manager supplies.
 * onCreate injects first and then lets LifecycleService run its own onCreate, so the subclass,
 * calling super first, finds its fields ready.
 */
package ch.jalnoro.go2get.service;

import androidx.annotation.CallSuper;
import androidx.lifecycle.LifecycleService;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class of Go2GetService: injects it from the service component before its own onCreate
 * runs.
 */
public abstract class Hilt_Go2GetService extends LifecycleService implements GeneratedComponentManagerHolder {
  /**
   * Volatile, so the unlocked read in componentManager() sees a manager that another thread
   * finished creating.
   */
  private volatile ServiceComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  @CallSuper
  @Override
  public void onCreate() {
    inject();
    super.onCreate();
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  @Override
  public final ServiceComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        // The second check, under the lock, means threads that both saw null create only one
        // manager.
        if (componentManager == null) {
          componentManager = new ServiceComponentManager(this);
        }
      }
    }
    return componentManager;
  }

  protected void inject() {
    // The flag is set before injection, so any later call does nothing.
    if (!injected) {
      injected = true;
      ((Go2GetService_GeneratedInjector) this.generatedComponent()).injectGo2GetService(UnsafeCasts.<Go2GetService>unsafeCast(this));
    }
  }
}

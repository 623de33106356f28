/*
 * Injects ItemActionReceiver's fields from the application's component, which it reaches through
 * the context the broadcast arrives with.
 */
package ch.jalnoro.go2get.notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.BroadcastReceiverComponentManager;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class of ItemActionReceiver: injects it from the singleton component on its first broadcast, so its
 * onReceive must call super.onReceive first.
 */
public abstract class Hilt_ItemActionReceiver extends BroadcastReceiver {
  /**
   * Volatile, together with the lock below, so that broadcasts arriving at the same time inject
   * only once and reads outside the lock see the finished flag.
   */
  private volatile boolean injected = false;

  private final Object injectedLock = new Object();

  @CallSuper
  @Override
  public void onReceive(Context context, Intent intent) {
    inject(context);
  }

  protected void inject(Context context) {
    if (!injected) {
      synchronized (injectedLock) {
        if (!injected) {
          ((ItemActionReceiver_GeneratedInjector) BroadcastReceiverComponentManager.generatedComponent(context)).injectItemActionReceiver(UnsafeCasts.<ItemActionReceiver>unsafeCast(this));
          // Set only after injection returns, so if injection throws, the next broadcast tries
          // again.
          injected = true;
        }
      }
    }
  }
}

/*
 * Dagger factory for the key-set marker of SessionStartViewModel; get() and provide() both return
 * the true value from KeyModule.provide().
 */
package ch.jalnoro.go2get.ui;

import dagger.internal.Factory;

public final class SessionStartViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SessionStartViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SessionStartViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom: the single shared instance is created on the first create() call, and JVM class
   * initialization makes that creation thread-safe.
   */
  private static final class InstanceHolder {
    private static final SessionStartViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SessionStartViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

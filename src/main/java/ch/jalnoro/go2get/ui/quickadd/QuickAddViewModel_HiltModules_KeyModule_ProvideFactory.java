/*
 * Exposes KeyModule's marker as a Dagger Factory of Boolean; get boxes the true returned by
 * provide.
 */
package ch.jalnoro.go2get.ui.quickadd;

import dagger.internal.Factory;

public final class QuickAddViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static QuickAddViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return QuickAddViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class delays creating the single instance until create() first runs, and JVM class
   * initialization prevents duplicates across threads.
   */
  private static final class InstanceHolder {
    private static final QuickAddViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new QuickAddViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

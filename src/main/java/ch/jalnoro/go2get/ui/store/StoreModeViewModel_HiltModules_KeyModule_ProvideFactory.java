/*
 * Supplies the Boolean value true for StoreModeViewModel's entry in the key-set map by delegating
 * to KeyModule.provide().
 */
package ch.jalnoro.go2get.ui.store;

import dagger.internal.Factory;

public final class StoreModeViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  /**
   * Returns one shared, stateless instance. The nested holder class delays creating it until the
   * first call.
   */
  public static StoreModeViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return StoreModeViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final StoreModeViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new StoreModeViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

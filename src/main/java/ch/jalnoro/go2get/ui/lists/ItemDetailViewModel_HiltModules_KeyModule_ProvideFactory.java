/*
 * Dagger factory for the key-set marker of ItemDetailViewModel; get() and provide() both return
 * the true value from KeyModule.provide().
 */
package ch.jalnoro.go2get.ui.lists;

import dagger.internal.Factory;

public final class ItemDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ItemDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ItemDetailViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom: the one shared instance is made on the first create() call, and class
   * initialization keeps that creation thread-safe.
   */
  private static final class InstanceHolder {
    private static final ItemDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ItemDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

/*
 * Holds StoreModeViewModel's fully qualified class name as the key module's string map key.
 */
package ch.jalnoro.go2get.ui.store;

public final class StoreModeViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "ch.jalnoro.go2get.ui.store.StoreModeViewModel";

  static StoreModeViewModel keepFieldType;
}

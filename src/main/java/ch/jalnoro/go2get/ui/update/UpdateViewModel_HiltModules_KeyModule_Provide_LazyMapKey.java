/*
 * Holds UpdateViewModel's fully qualified class name as the key module's string key.
 */
package ch.jalnoro.go2get.ui.update;

public final class UpdateViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "ch.jalnoro.go2get.ui.update.UpdateViewModel";

  static UpdateViewModel keepFieldType;
}

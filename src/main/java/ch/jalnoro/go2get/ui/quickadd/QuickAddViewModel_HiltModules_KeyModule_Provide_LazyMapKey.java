/*
 * Names QuickAddViewModel as the string key for its key-set map entry.
 */
package ch.jalnoro.go2get.ui.quickadd;

public final class QuickAddViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "ch.jalnoro.go2get.ui.quickadd.QuickAddViewModel";

  static QuickAddViewModel keepFieldType;
}

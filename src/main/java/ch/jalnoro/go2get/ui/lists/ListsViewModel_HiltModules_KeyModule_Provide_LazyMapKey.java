/*
 * Holds the fully qualified class name used as the lazy map key for the ListsViewModel key-set
 * entry.
 */
package ch.jalnoro.go2get.ui.lists;

/**
 * Holder of the LazyClassKey.
 */
public final class ListsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ListsViewModel keepFieldType;

  public static String lazyClassKeyName =
      "ch.jalnoro.go2get.ui.lists.ListsViewModel";
}

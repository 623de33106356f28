/*
 * Holds the fully qualified class name that serves as the lazy map key for the ItemDetailViewModel
 * binding entry.
 */
package ch.jalnoro.go2get.ui.lists;

/**
 * Holder of the LazyClassKey.
 */
public final class ItemDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ItemDetailViewModel keepFieldType;

  public static String lazyClassKeyName =
      "ch.jalnoro.go2get.ui.lists.ItemDetailViewModel";
}

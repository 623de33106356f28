/*
 * Holds the fully qualified class name used as the lazy map key for the SessionStartViewModel
 * binding entry.
 */
package ch.jalnoro.go2get.ui;

/**
 * Holder of the LazyClassKey.
 */
public final class SessionStartViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static SessionStartViewModel keepFieldType;

  public static String lazyClassKeyName =
      "ch.jalnoro.go2get.ui.SessionStartViewModel";
}

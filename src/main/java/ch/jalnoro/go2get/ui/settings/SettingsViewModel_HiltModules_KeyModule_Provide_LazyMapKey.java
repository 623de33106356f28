/*
 * Names SettingsViewModel as the string key for its key-set map entry.
 */
package ch.jalnoro.go2get.ui.settings;

public final class SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "ch.jalnoro.go2get.ui.settings.SettingsViewModel";

  static SettingsViewModel keepFieldType;
}

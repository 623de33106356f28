/*
 * Names LoginViewModel as the string key for the key-set map entry.
 */
package ch.jalnoro.go2get.ui.login;

public final class LoginViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "ch.jalnoro.go2get.ui.login.LoginViewModel";

  static LoginViewModel keepFieldType;
}

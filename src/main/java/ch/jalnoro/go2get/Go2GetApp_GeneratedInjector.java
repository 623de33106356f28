/*
 * Declares the one method SingletonC implements to inject a Go2GetApp's fields.
 */
package ch.jalnoro.go2get;

public interface Go2GetApp_GeneratedInjector {
  void injectGo2GetApp(Go2GetApp app);
}

/*
 * Declares the method a component uses to inject a Go2GetService's fields.
 */
package ch.jalnoro.go2get.service;

public interface Go2GetService_GeneratedInjector {
  void injectGo2GetService(Go2GetService go2GetService);
}

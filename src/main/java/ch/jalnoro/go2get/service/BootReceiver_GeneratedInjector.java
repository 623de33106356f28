/*
 * Declares the method a component uses to inject a BootReceiver's fields.
 */
package ch.jalnoro.go2get.service;

public interface BootReceiver_GeneratedInjector {
  void injectBootReceiver(BootReceiver bootReceiver);
}

/*
 * Declares the method a component uses to inject an ItemActionReceiver's fields.
 */
package ch.jalnoro.go2get.notify;

public interface ItemActionReceiver_GeneratedInjector {
  void injectItemActionReceiver(ItemActionReceiver itemActionReceiver);
}

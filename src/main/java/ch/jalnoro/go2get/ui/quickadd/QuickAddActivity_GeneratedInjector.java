/*
 * Declares the single entry point that fills a QuickAddActivity's injected fields.
 */
package ch.jalnoro.go2get.ui.quickadd;

public interface QuickAddActivity_GeneratedInjector {
  void injectQuickAddActivity(QuickAddActivity quickAddActivity);
}

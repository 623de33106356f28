/*
 * Declares the single method ActivityC implements to inject a MainActivity's fields.
 */
package ch.jalnoro.go2get;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}

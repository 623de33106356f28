/*
 * Fills QuickAddActivity's settings field after the activity already exists: injectMembers takes
 * one SettingsStore from the provider and hands it to injectSettings, which assigns it directly.
 */
package ch.jalnoro.go2get.ui.quickadd;

import ch.jalnoro.go2get.data.prefs.SettingsStore;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class QuickAddActivity_MembersInjector implements MembersInjector<QuickAddActivity> {
  private final Provider<SettingsStore> settingsProvider;

  public QuickAddActivity_MembersInjector(Provider<SettingsStore> settingsProvider) {
    this.settingsProvider = settingsProvider;
  }

  public static MembersInjector<QuickAddActivity> create(Provider<SettingsStore> settingsProvider) {
    return new QuickAddActivity_MembersInjector(settingsProvider);
  }

  @Override
  public void injectMembers(QuickAddActivity instance) {
    injectSettings(instance, settingsProvider.get());
  }

  /**
   * Direct field assignment requires settings to be non-private in QuickAddActivity; a caller that
   * already holds a store can use this without the provider.
   */
  public static void injectSettings(QuickAddActivity instance, SettingsStore settings) {
    instance.settings = settings;
  }
}

package ch.jalnoro.go2get.ui.store;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * A Dagger module for injecting/binding an instance of the {@link StoreModeViewModel} class.
 */
public final class StoreModeViewModel_HiltModules {
  private StoreModeViewModel_HiltModules() {
  }

  /**
   * A Dagger module that provides a key in the map of {@link
   * dagger.hilt.android.lifecycle.HiltViewModelFactory HiltViewModelFactory's} collection of keys.
   */
  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The boolean value carries no meaning. The map entry under this class key is what marks
     * StoreModeViewModel as injectable by HiltViewModelFactory.
     */
    @Provides
    @IntoMap
    @LazyClassKey(StoreModeViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }

  /**
   * A Dagger module that binds the value in the map of {@link
   * dagger.hilt.android.lifecycle.HiltViewModelFactory HiltViewModelFactory's} collection of keys.
   */
  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Puts the view model into the ViewModel map under the same class key that KeyModule uses, so
     * the two keys must stay in step.
     */
    @Binds
    @IntoMap
    @LazyClassKey(StoreModeViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(StoreModeViewModel vm);
  }
}

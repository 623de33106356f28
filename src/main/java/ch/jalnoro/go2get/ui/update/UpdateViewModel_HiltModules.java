package ch.jalnoro.go2get.ui.update;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * A Dagger module for injecting/binding an instance of the {@link UpdateViewModel} class.
 */
public final class UpdateViewModel_HiltModules {
  private UpdateViewModel_HiltModules() {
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
     * The boolean value carries no meaning. Only the presence of this class key in the map
     * matters.
     */
    @Provides
    @IntoMap
    @LazyClassKey(UpdateViewModel.class)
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
     * Binds UpdateViewModel into the ViewModel map under the same key as KeyModule.
     */
    @Binds
    @IntoMap
    @LazyClassKey(UpdateViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(UpdateViewModel vm);
  }
}

/*
 * Registers ListsViewModel in Hilt's ViewModel maps under a lazy class key. KeyModule puts a true
 * marker into the key set, and BindsModule binds the class as a ViewModel, so the lookup can
 * detect and create it.
 */
package ch.jalnoro.go2get.ui.lists;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Hilt modules that register this ViewModel in the ViewModel maps.
 */
public final class ListsViewModel_HiltModules {
  private ListsViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ListsViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ListsViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ListsViewModel viewModel);
  }
}

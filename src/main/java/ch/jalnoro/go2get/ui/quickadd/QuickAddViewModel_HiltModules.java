/*
 * Registers QuickAddViewModel with Hilt's ViewModel lookup: BindsModule puts the instance into the
 * ViewModel map under its class key, and KeyModule adds a true entry under the same key to the key
 * set.
 */
package ch.jalnoro.go2get.ui.quickadd;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class QuickAddViewModel_HiltModules {
  private QuickAddViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(QuickAddViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(QuickAddViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The boolean carries nothing beyond presence; the entry under this class key is what marks
     * QuickAddViewModel in the key set.
     */
    @Provides
    @IntoMap
    @LazyClassKey(QuickAddViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}

/*
 * Defines the Dagger component tree: a singleton root with a service child and an
 * activity-retained child, which in turn parents activity and view-model components, with
 * fragment, view and view-with-fragment components further down. Each parent reaches a child
 * through a small module whose subcomponents attribute attaches that child and whose @Binds method
 * exposes the child's nested Builder under the generic Hilt builder type. The components also
 * implement generated injector and entry-point interfaces, which is how activities, the service,
 * receivers, the widget and the component managers reach bindings or child builders at the right
 * level.
 */
package ch.jalnoro.go2get;

import androidx.hilt.work.HiltWrapper_WorkerFactoryModule;

import ch.jalnoro.go2get.di.DatabaseModule;
import ch.jalnoro.go2get.di.NetworkModule;
import ch.jalnoro.go2get.di.RepositoryModule;
import ch.jalnoro.go2get.di.SyncModule;
import ch.jalnoro.go2get.di.UtilModule;
import ch.jalnoro.go2get.notify.ItemActionReceiver_GeneratedInjector;
import ch.jalnoro.go2get.service.BootReceiver_GeneratedInjector;
import ch.jalnoro.go2get.service.Go2GetService_GeneratedInjector;
import ch.jalnoro.go2get.sync.SyncWorker_HiltModule;
import ch.jalnoro.go2get.ui.SessionStartViewModel_HiltModules;
import ch.jalnoro.go2get.ui.lists.ItemDetailViewModel_HiltModules;
import ch.jalnoro.go2get.ui.lists.ListsViewModel_HiltModules;
import ch.jalnoro.go2get.ui.login.LoginViewModel_HiltModules;
import ch.jalnoro.go2get.ui.quickadd.QuickAddActivity_GeneratedInjector;
import ch.jalnoro.go2get.ui.quickadd.QuickAddViewModel_HiltModules;
import ch.jalnoro.go2get.ui.settings.SettingsViewModel_HiltModules;
import ch.jalnoro.go2get.ui.store.StoreModeViewModel_HiltModules;
import ch.jalnoro.go2get.ui.update.UpdateViewModel_HiltModules;
import ch.jalnoro.go2get.update.UpdateWorker_HiltModule;
import ch.jalnoro.go2get.widget.WidgetEntryPoint;

import dagger.Binds;
import dagger.Component;
import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_RetainedActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivitySavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

public final class Go2GetApp_HiltComponents {

  /**
   * No instances; the class only groups the nested modules and components.
   */
  private Go2GetApp_HiltComponents() {}

  /**
   * Installed only in FragmentC, which makes ViewWithFragmentC a child of the fragment component;
   * code asking for ViewWithFragmentComponentBuilder gets this nested Builder.
   */
  @Module(subcomponents = Go2GetApp_HiltComponents.ViewWithFragmentC.class)
  interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(
          Go2GetApp_HiltComponents.ViewWithFragmentC.Builder builder);
  }

  /**
   * Installed in ActivityC, so FragmentC is an activity child; FragmentComponentManager fetches
   * this builder through the entry point ActivityC implements.
   */
  @Module(subcomponents = Go2GetApp_HiltComponents.FragmentC.class)
  interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(Go2GetApp_HiltComponents.FragmentC.Builder builder);
  }

  /**
   * Also installed in ActivityC, so ViewC hangs off the activity component beside FragmentC, not
   * under it.
   */
  @Module(subcomponents = Go2GetApp_HiltComponents.ViewC.class)
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(Go2GetApp_HiltComponents.ViewC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC, so ViewModelC is a sibling of ActivityC and sees retained and
   * singleton bindings, never activity ones.
   */
  @Module(subcomponents = Go2GetApp_HiltComponents.ViewModelC.class)
  interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(Go2GetApp_HiltComponents.ViewModelC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC; ActivityComponentManager gets this builder through the
   * ActivityComponentBuilderEntryPoint that ActivityRetainedC implements.
   */
  @Module(subcomponents = Go2GetApp_HiltComponents.ActivityC.class)
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(Go2GetApp_HiltComponents.ActivityC.Builder builder);
  }

  /**
   * Installed in the root SingletonC; the builder is reached through the root's
   * ActivityRetainedComponentBuilderEntryPoint wrapper.
   */
  @Module(subcomponents = Go2GetApp_HiltComponents.ActivityRetainedC.class)
  interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(
          Go2GetApp_HiltComponents.ActivityRetainedC.Builder builder);
  }

  /**
   * Installed in SingletonC, making ServiceC a direct child of the root, outside the activity
   * branch.
   */
  @Module(subcomponents = Go2GetApp_HiltComponents.ServiceC.class)
  interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(Go2GetApp_HiltComponents.ServiceC.Builder builder);
  }

  /**
   * Leaf of the tree: no modules and no entry points of its own, so it only inherits bindings from
   * FragmentC and the levels above.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    /**
     * Declares no methods, so all its builder methods come from the Hilt interface it extends.
     */
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * The DefaultViewModelFactories fragment entry point is how fragments obtain their view-model
   * factories here, and the builder entry point lets view-with-fragment components be built from a
   * fragment.
   */
  @Subcomponent(
      modules = Go2GetApp_HiltComponents.ViewWithFragmentCBuilderModule.class
  )
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Leaf like ViewWithFragmentC, but a child of ActivityC.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Holds the BindsModule of each of the eight view models, while the matching KeyModule of each
   * sits in ActivityRetainedC, so a new view model needs entries in both lists.
   * HiltViewModelFactory reads its bindings through the ViewModelFactoriesEntryPoint this class
   * implements.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          ItemDetailViewModel_HiltModules.BindsModule.class,
          ListsViewModel_HiltModules.BindsModule.class,
          LoginViewModel_HiltModules.BindsModule.class,
          QuickAddViewModel_HiltModules.BindsModule.class,
          SessionStartViewModel_HiltModules.BindsModule.class,
          SettingsViewModel_HiltModules.BindsModule.class,
          StoreModeViewModel_HiltModules.BindsModule.class,
          UpdateViewModel_HiltModules.BindsModule.class,
      }
  )
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Implements the injectors of MainActivity and QuickAddActivity, so both activities get their
   * fields from this level and can use anything from ActivityRetainedC and SingletonC, plus
   * builder entry points for its fragment and view children.
   */
  @Subcomponent(
      modules = {
          Go2GetApp_HiltComponents.FragmentCBuilderModule.class,
          Go2GetApp_HiltComponents.ViewCBuilderModule.class,
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_RetainedActivityModule.class,
      }
  )
  public abstract static class ActivityC implements MainActivity_GeneratedInjector,
      QuickAddActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  @Subcomponent(
      modules = {
          Go2GetApp_HiltComponents.ActivityCBuilderModule.class,
          Go2GetApp_HiltComponents.ViewModelCBuilderModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_ActivitySavedStateHandleModule.class,
          ItemDetailViewModel_HiltModules.KeyModule.class,
          ListsViewModel_HiltModules.KeyModule.class,
          LoginViewModel_HiltModules.KeyModule.class,
          QuickAddViewModel_HiltModules.KeyModule.class,
          SessionStartViewModel_HiltModules.KeyModule.class,
          SettingsViewModel_HiltModules.KeyModule.class,
          StoreModeViewModel_HiltModules.KeyModule.class,
          UpdateViewModel_HiltModules.KeyModule.class,
      }
  )
  @ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Implementing Go2GetService_GeneratedInjector lets the service be injected here; with no
   * modules it sees only singleton bindings.
   */
  @Subcomponent
  public abstract static class ServiceC implements Go2GetService_GeneratedInjector,
      ServiceComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  @Component(
      modules = {
          ApplicationContextModule.class, DatabaseModule.class,
          Go2GetApp_HiltComponents.ActivityRetainedCBuilderModule.class,
          Go2GetApp_HiltComponents.ServiceCBuilderModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          HiltWrapper_WorkerFactoryModule.class, NetworkModule.class,
          RepositoryModule.class, SyncModule.class,
          SyncWorker_HiltModule.class, UpdateWorker_HiltModule.class, UtilModule.class}
  )
  @Singleton
  public abstract static class SingletonC implements Go2GetApp_GeneratedInjector,
      ItemActionReceiver_GeneratedInjector,
      BootReceiver_GeneratedInjector,
      WidgetEntryPoint,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }
}

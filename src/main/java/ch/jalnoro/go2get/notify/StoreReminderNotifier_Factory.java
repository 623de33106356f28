/*
 * Builds StoreReminderNotifier instances for Dagger from a Context provider and a ListsRepository
 * provider. get draws a value from each provider and passes both to newInstance, which calls the
 * constructor. create only wraps the two providers and obtains nothing from them until get runs.
 */
package ch.jalnoro.go2get.notify;

import android.content.Context;

import ch.jalnoro.go2get.data.repo.ListsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StoreReminderNotifier_Factory implements Factory<StoreReminderNotifier> {
  private final Provider<Context> contextProvider;

  private final Provider<ListsRepository> repositoryProvider;

  public StoreReminderNotifier_Factory(Provider<Context> contextProvider,
      Provider<ListsRepository> repositoryProvider) {
    this.contextProvider = contextProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public StoreReminderNotifier get() {
    // The Context is obtained before the repository. Argument order must match newInstance's
    // parameter order.
    return newInstance(contextProvider.get(), repositoryProvider.get());
  }

  public static StoreReminderNotifier_Factory create(Provider<Context> contextProvider,
      Provider<ListsRepository> repositoryProvider) {
    return new StoreReminderNotifier_Factory(contextProvider, repositoryProvider);
  }

  /**
   * Lets a caller that already holds both values build the notifier without any provider.
   */
  public static StoreReminderNotifier newInstance(Context context, ListsRepository repository) {
    return new StoreReminderNotifier(context, repository);
  }
}
